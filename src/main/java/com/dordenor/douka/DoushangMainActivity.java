/*
 * Lists records fetched from the server in a RecyclerView. onCreate sets up the list and buttons,
 * then calls startGetDoukas. Its thread replaces the list field and posts GET_DOUSHANG_SUCCESS
 * only when the result is non-empty. The handler then builds a fresh adapter on the main thread. A
 * tap or a long press on a row opens the detail screen with that row's record.
 */
package com.dordenor.douka;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.manager.LoginUserManager;
import com.dordenor.douka.manager.DoushangFactoryManager;
import com.dordenor.douka.model.Douka;
import com.dordenor.douka.view.DoushangAdapter;

import java.util.ArrayList;

public class DoushangMainActivity extends AppCompatActivity implements
		DoushangAdapter.MyItemClickListener,
		DoushangAdapter.MyItemLongClickListener {

	private RecyclerView recyclerView;
	protected final int GET_DOUSHANG_SUCCESS = 1;

	/**
	 * Replaced wholesale by the fetch thread. The click handlers index into it by position, so it
	 * must be the same list the adapter was built from.
	 */
	protected ArrayList<Douka> list = new ArrayList<Douka>();

	private Button addButton;
	private Button backButton;

	private DoushangAdapter mDoushangAdapter;

	@Override
	public void onItemClick(View view, int postion, ArrayList<Douka> list) {
		Intent intent = new Intent(DoushangMainActivity.this,
				DoukaUserDetailActivity.class);
		// The list argument is not used.
		intent.putExtra("user", this.list.get(postion));
		startActivity(intent);
	}

	/**
	 * A long press does exactly what a tap does.
	 */
	@Override
	public void onItemLongClick(View view, int postion, ArrayList<Douka> list) {
		Intent intent = new Intent(DoushangMainActivity.this,
				DoukaUserDetailActivity.class);
		intent.putExtra("user", this.list.get(postion));
		startActivity(intent);
	}

	/**
	 * Created on the main thread, and the only route from the fetch thread to the views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == GET_DOUSHANG_SUCCESS) {
				updateView();
			}
		}
	};

	/**
	 * Builds a new adapter on every call instead of updating an existing one, and registers this
	 * activity for both click kinds before attaching it.
	 */
	private void updateView() {
		if (list != null) {
			mDoushangAdapter = new DoushangAdapter(list);
			mDoushangAdapter.setOnItemClickListener(DoushangMainActivity.this);
			mDoushangAdapter
					.setOnItemLongClickListener(DoushangMainActivity.this);
			recyclerView.setAdapter(mDoushangAdapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Window window = getWindow();
		 window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); 
		setContentView(R.layout.activity_doushang_main);

		recyclerView = (RecyclerView) findViewById(R.id.user_list);
		backButton = (Button) findViewById(R.id.return_douka);
		addButton = (Button) findViewById(R.id.add_douka);
		// canScrollVertically returns false, so the RecyclerView never scrolls vertically by
		// itself.
		LinearLayoutManager manager = new LinearLayoutManager(this) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};

		// 设置布局管理器
		manager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(manager);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoushangMainActivity.this.finish();

			}
		});

		// Within this class, startGetDoukas runs only from onCreate. Coming back from the add
		// screen therefore does not reload the list.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DoushangMainActivity.this,
						DoukaUserAddActivity.class);
				startActivity(intent);
			}
		});

		startGetDoukas();
	}

	public void startGetDoukas() {
		if (!LoginUserManager.isLogin()) {
			Toast.makeText(DoushangMainActivity.this, "请先登录，才能查询数据!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				list = DoushangFactoryManager.getDoukaAll(LoginUserManager
						.getLogingUser().getUsername(), LoginUserManager
						.getLogingUser().getWebToken());
				// A null or empty result posts nothing. No adapter is attached, and the screen
				// shows no rows.
				if (list != null && list.size() > 0) {
					Message mess = new Message();
					mess.what = GET_DOUSHANG_SUCCESS;
					mHandler.sendMessage(mess);
				}
			}
		}).start();
	}

}
