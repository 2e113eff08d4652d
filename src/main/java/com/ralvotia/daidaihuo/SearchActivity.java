/*
 * onCreate parses the raw data into goods or streamers according to category and shows them
 * through a PromotionAdapter or a PersonAdapter. This activity is the click and long-click
 * listener for both. The empty text appears when nothing is listed. The click callbacks start the
 * detail screens with the chosen item's id as an extra.
 */
package com.ralvotia.daidaihuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.daidaihuo.manager.DaiHuoFactoryManager;
import com.ralvotia.daidaihuo.model.Person;
import com.ralvotia.daidaihuo.model.Promotion;
import com.ralvotia.daidaihuo.tabrecyclerview.PersonAdapter;
import com.ralvotia.daidaihuo.tabrecyclerview.PromotionAdapter;

import java.util.ArrayList;

/**
 * Results of a search from MainDataActivity: extra "category" (person or good) and "data", the
 * server's raw answer. A streamer opens PersonInfoActivity, a good GoodInfoActivity.
 */
public class SearchActivity extends AppCompatActivity implements
        PersonAdapter.MyItemClickListener, PersonAdapter.MyItemLongClickListener,
        PromotionAdapter.MyItemClickListener, PromotionAdapter.MyItemLongClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RecyclerView resultList = (RecyclerView) findViewById(R.id.search_list);
        TextView emptyText = (TextView) findViewById(R.id.search_empty);
        ((Button) findViewById(R.id.back_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        resultList.setLayoutManager(new LinearLayoutManager(this));

        // Either extra may be missing, and a missing category falls through to the streamer
        // branch.
        String category = getIntent().getStringExtra("category");
        String data = getIntent().getStringExtra("data");
        int count = 0;
        // The constant is on the left so a null category does not throw.
        if (MainDataActivity.GOOD_CATEGORY.equals(category)) {
            // Null data or a null parse result leaves the list without an adapter and count at 0.
            ArrayList<Promotion> goods = data == null ? null : DaiHuoFactoryManager.parsePromotionsList(data);
            if (goods != null) {
                PromotionAdapter adapter = new PromotionAdapter(goods);
                adapter.setOnItemClickListener(this);
                adapter.setOnItemLongClickListener(this);
                resultList.setAdapter(adapter);
                // count drives the empty text below, so an empty parsed list shows it just as a
                // failed parse does.
                count = goods.size();
            }
        } else {
            ArrayList<Person> persons = data == null ? null : DaiHuoFactoryManager.parsePersonListCategory(data);
            if (persons != null) {
                PersonAdapter adapter = new PersonAdapter(persons);
                adapter.setOnItemClickListener(this);
                adapter.setOnItemLongClickListener(this);
                resultList.setAdapter(adapter);
                count = persons.size();
            }
        }
        // Shown for zero results and hidden otherwise.
        emptyText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position, ArrayList<Person> datas) {
        Intent intent = new Intent(this, PersonInfoActivity.class);
        // The streamer's uid is passed as extra UID.
        intent.putExtra("UID", datas.get(position).getUid());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, ArrayList<Person> datas) {
        // A long press does the same as a tap.
        onItemClick(view, position, datas);
    }

    @Override
    public void onItemClickGood(View view, int position, ArrayList<Promotion> values) {
        Intent intent = new Intent(this, GoodInfoActivity.class);
        // The good's id is passed as extra GID.
        intent.putExtra("GID", values.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onItemLongClickGood(View view, int position, ArrayList<Promotion> values) {
        // A long press on a good does the same as a tap.
        onItemClickGood(view, position, values);
    }
}
