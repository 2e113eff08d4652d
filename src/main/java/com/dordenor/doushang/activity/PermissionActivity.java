/*
 * Base activity that checks and requests runtime permissions through the AndPermission library and
 * prepares the app's folders and assets. haveGetPermissionForCamera and haveGetPermissionForWrite
 * report the current state and can start a request. Every request passes through
 * requestMyPermissions, which stores the set in the permissions field. System results come back
 * through onRequestPermissionsResult to AndPermission, which calls onSucceed or onFailed on this
 * activity. onFailed reads the stored set to ask again or to explain and close. initMyData creates
 * the working folders, copies assets, and initialises the image-folder and font singletons.
 */
package com.dordenor.doushang.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.manager.TemplateManager;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetFontTTFSingleInstance;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.dordenor.doushang.utils.MyAssetUtil;
import com.dordenor.doushang.utils.PermissionUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;

public class PermissionActivity extends AppCompatActivity  implements
PermissionListener  {
	
	/**
	 * The most recently requested set; onFailed re-requests from it. It starts empty, so onFailed
	 * does nothing before any request.
	 */
	public String[] permissions=new String[]{};
	protected boolean hasAllGranted=true;
	
	private   RationaleListener   rationaleListener=new RationaleListener() {
		
		// AndPermission calls this when an explanation should be shown. Accept resumes the pending
		// request; reject closes the activity.
		@Override
		public void showRequestPermissionRationale(int requestCode,
				final Rationale rationale) {
			  // 这里的对话框可以自定义，只要调用rationale.resume()就可以继续申请。
			new AlertDialog.Builder(PermissionActivity.this)
			.setTitle(getResources().getString(R.string.warm_info))
			.setMessage(getResources().getString(R.string.reject_note))
			.setPositiveButton(getResources().getString(R.string.accept),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							rationale.resume();//继续请求权限
						}
					})
			.setNegativeButton(getResources().getString(R.string.reject),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							PermissionActivity.this.finish();
						}
					}).show();
		}
	};
	

	/**
	 * 申请权限
	 * @param PERMISSION_REQUEST_CODE 请求码
	 * @param permissions 权限
	 */
	public  void requestMyPermissions(int PERMISSION_REQUEST_CODE,String[] permissions) {
		// The set is stored before sending so that onFailed retries with exactly the same
		// permissions.
		this.permissions=permissions;		
		 AndPermission.with(this)
	        .requestCode(PERMISSION_REQUEST_CODE)
	        	.rationale(rationaleListener)
	        .permission(this.permissions)
	        .send();
	}
	
	/**
	 * 是否具有照相权限
	 * @param PERMISSION_CODE 请求权限码
	 * @param b  是否去申请权限
	 * @return
	 */
	public boolean haveGetPermissionForCamera(int PERMISSION_CODE,boolean b){
		// The return value is the state at call time, not the request's outcome, which arrives
		// later through onSucceed or onFailed. With camera denied and b true, the method returns
		// false and sends a request.
		boolean value = true;
		
		String[] permissions= new String[] {
				Manifest.permission.CAMERA,
		};
		
		if (   !AndPermission.checkPermission(this,permissions)) {
			value = false;
			if(b)
				requestMyPermissions(PERMISSION_CODE, permissions);
		}
			
		return value;
	}
	
	
	/**
	 * 是否有访问存储卡权限
	 * @param PERMISSION_CODE 请求权限码
	 * @param b  是否去申请权限
	 * @return
	 */
	public boolean haveGetPermissionForWrite(int PERMISSION_CODE,boolean b){
		boolean value = true;
		
		// 安卓11以上，不是用写入外部存储权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// When access is already held, value stays true.
			if (PermissionUtils.hasAllFilesAccess()) {
			} else {
				if(b)
					PermissionUtils.goToAllFilesAccessSetting(this);
				
				value=false;
			}
		} else {
			String[] permissions= new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,};
			
			// Read and write storage are checked as one set, so if either is missing both are
			// requested together.
			if (  !AndPermission.checkPermission(this,permissions)) {
				value = false;
				if(b)
					requestMyPermissions(PERMISSION_CODE, permissions);
			}
		}
		
		return value;
	}
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化数据
	 */
	protected void initMyData(){
		//创建文件夹
		prepareFolder();
		
		// prepareFolder runs first, so the folders exist and assets are copied before these
		// singletons are initialised.
		GetImageFolderSingleInstance.Instance(
				PermissionActivity.this.getApplicationContext());
		GetFontTTFSingleInstance.instance().init();
	}
	
	/**
	 * 创建apk程序运行需要的文件夹
	 */
	protected void prepareFolder(){
		// 创建根目录
		File rootFile = new File(AllConstanceData.getNamePath(AllConstanceData.RootPathName));
		
		// mkdirs also creates missing parent folders. Its result is not checked.
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		
		File rootEFile = new File(AllConstanceData.getNamePath(AllConstanceData.RootPathEName));
		if (!rootEFile.exists()) {
			rootEFile.mkdirs();
		}
		
		// 创建缓存目录
		File tempPathFile = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
		if(!tempPathFile.exists())
		{
			tempPathFile.mkdirs();
		}
		
		File tempPathEFile = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathEName));
		if(!tempPathEFile.exists())
		{
			tempPathEFile.mkdirs();
		}	
		
		// 创建基础字库目录
		File fontTempPathFile = new File(AllConstanceData.getNamePath(AllConstanceData.FontTypeFacePathName));
		if(!fontTempPathFile.exists())
		{
			fontTempPathFile.mkdirs();
		}
		
		File fontOfficialTempPathFile = new File(AllConstanceData.getNamePath(AllConstanceData.FontOfficialTypeFacePathName));
		if(!fontOfficialTempPathFile.exists())
		{
			fontOfficialTempPathFile.mkdirs();
		}
		
		// 模板目录
		File templateTempPathFile = new File(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName));
		if(!templateTempPathFile.exists())
		{
			templateTempPathFile.mkdirs();
		}
		
		// 静态模板目录
		File staticTemplatePathFile = new File(TemplateManager.getNamePath(TemplateManager.StaticTemplatePathName));
		if(!staticTemplatePathFile.exists())
		{
			staticTemplatePathFile.mkdirs();
		}
		
		// 静态模板临时目录
		File staticTemplateTempPathFile = new File(TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName));
		if(!staticTemplateTempPathFile.exists())
		{
			staticTemplateTempPathFile.mkdirs();
		}
		
		// Assets are copied only after every folder above has been created.
		copyAssetFileToSdcard();
	}
	
	private void copyAssetFileToSdcard() {// 初始化assets目录
		try {
			MyAssetUtil asset=new MyAssetUtil(this);
			
			asset.copy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	/*权限控制**/
	/**
	 * 返回权限结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	// 实现Listener接口
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This hands the result to AndPermission with this activity as listener, which leads to
		// onSucceed or onFailed.
		AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
	}

	@Override
	public void onSucceed(int requestCode) {
		
	}
	
	/**
	 * 失败返回后，继续申请权限
	 */
	@Override
	public void onFailed(final int requestCode) {
		if(permissions!=null && permissions.length!=0){
			// When the library reports that a rationale can still be shown, the same set is
			// requested again. Otherwise a dialog explains the refusal and closes the activity.
			boolean show=AndPermission.getShouldShowRationalePermissions(this,permissions);
			  
			if (show) {
				requestMyPermissions(requestCode,permissions);
			}else{
				// 显示dialog来告诉用户
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.warm_info))
						.setMessage(getResources().getString(R.string.reject_no_ask))
						.setPositiveButton(getResources().getString(R.string.i_know),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										PermissionActivity.this.finish();
									}
								}).show();
			}	
			 
		}		
	}
}
