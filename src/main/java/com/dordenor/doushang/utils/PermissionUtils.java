/*
 * Checks and requests the app's runtime and special-access permissions and, when the user has
 * refused, sends them to a settings page chosen by device maker. The check methods take an apply
 * flag: false only reports, while true also starts an AndPermission request or, for storage on
 * Android 11 and later, opens the all-files access page. The AndPermission request can show a
 * rationale dialog that either resumes the request or finishes the activity. Refusal counts for
 * camera and storage are kept in a private preference file, so the first refusal warns and later
 * ones point to settings. Settings pages opened through GoToSetting and the all-files page use
 * startActivityForResult with the shared static code, which GoToSetting and the write check set
 * just before launching.
 */
package com.dordenor.doushang.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dordenor.doushang.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class PermissionUtils {

    /**
     * Request codes callers pass as permissionsMark; they come back in the library's result and,
     * when a settings page opens, as the activity result code.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 100;
    public static final int PERMISSION_REQUEST_WRITE = 101;
    public static final int PERMISSION_REQUEST_WRITE_CAMERA = 102;
    public static final int PERMISSION_REQUEST_NOTIFICATION = 103;

    public static final int PERMISSION_REQUEST_AUDIO = 104;

    /**
     * Package name sent in the extras of the vendor settings pages; the all-files page and
     * goIntentSetting use the running package name instead.
     */
    public static final String APPLICATION_ID = "com.dordenor.doushang";

	/**
	 * Name of the preference file that holds the refusal counts; it is public and non-final, so
	 * reassigning it changes where counts are read and written.
	 */
	public static String Tag = "doushang";
	
	/**
	 * Keys in that file for the camera and storage refusal counts.
	 */
	public static final String CAMERA_PERMISSION = "camera_permission";
	public static final String WRITE_PERMISSION = "write_permission";
	
	/**
	 * Starts an AndPermission request whose result the library reports under requestCode. The
	 * rationale dialog is built from context, while finishing goes through activity.
	 */
	public static void requestMyPermissions(final Activity activity,final Context context,String[] permissions,final int requestCode){

		RationaleListener mRationaleListener = new RationaleListener() {
			@Override
			public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
				new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.warm_info))
				.setMessage(context.getResources().getString(R.string.reject_note))
				.setPositiveButton(context.getResources().getString(R.string.accept), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Accepting resumes the paused request, so the system prompt is shown.
						dialog.cancel();
						rationale.resume();
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.reject), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Refusing closes the calling activity, so that screen does not go on
						// without the permission.
						dialog.cancel();
						activity.finish();
					}
				}).show();
			}
		};

		AndPermission.with(activity)
			.requestCode(requestCode)
			.rationale(mRationaleListener)
			.permission(permissions)
			.send();
	}
	
	/**
	 * Check only: apply is false and the mark is 0, so no prompt or settings page opens. The toast
	 * asks for the all-files switch on Android 11+ and the storage grant otherwise.
	 */
	public static boolean canWrite(Activity activity,Context context){
		if(!PermissionUtils.haveGetPermissionForWrite(activity, context,  0,false)){
		    if(Build.VERSION.SDK_INT >= 30){
                Toast.makeText(activity, "请到系统设置中开启【所有文件访问】权限。", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(activity, "没有【存储】权限，请先到【我的】授权。", Toast.LENGTH_LONG).show();
            }
			return false;
		}
		return true;
	}
	
	/**
	 * Check only, like canWrite; a missing camera grant shows a toast and returns false.
	 */
	public static boolean canCamera(Activity activity,Context context){
		if(!PermissionUtils.haveGetPermissionForCamera(activity, context, 0,false)){
			Toast.makeText(activity, "没有【相机】权限，无法摄像！请先到【我的】授权。", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Handles a refused camera request. The stored count only moves from 0 to 1: the first refusal
	 * records 1 and warns that the app may not work. Any later call finds 1 and keeps it, says the
	 * permission was refused before and, when apply is true, opens the maker's settings page under
	 * requestCode.
	 */
	public static void adjustCameraPermissionFailCount(Activity activity,Context context,int requestCode,boolean apply){
		int count = PermissionUtils.getCameraPermissionFailCount(context);
        if(count == 0){
            PermissionUtils.setCameraPermissionFailCount(context,count + 1);
            Toast.makeText(context, "取消授权【相机】权限可能导致软件不可用，请知晓！", Toast.LENGTH_LONG).show();
        }else{
        	Toast.makeText(context, "您此前已经拒绝【相机】权限，请到【我的】设置授权", Toast.LENGTH_LONG).show();
        	if(apply){
        		PermissionUtils.GoToSetting(activity, requestCode);
        	}
        }
	}
	
	/**
	 * commit writes synchronously before returning; its boolean result is ignored.
	 */
	public static void setCameraPermissionFailCount(Context context,int count){
        SharedPreferences wmbPreference = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = wmbPreference.edit();
        mEditor.putInt(CAMERA_PERMISSION, count);
        mEditor.commit();
	}
	
	/**
	 * Returns 0 when no refusal has been recorded.
	 */
	public static int getCameraPermissionFailCount(Context context){
		SharedPreferences wmbPreference = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
        int cameraPermissionFailCount = wmbPreference.getInt(CAMERA_PERMISSION, 0);
        return cameraPermissionFailCount;
	}
	
	/**
	 * Same two-step flow as the camera version, under the storage key.
	 */
	public static void adjustWritePermissionFailCount(Activity activity,Context context,int requestCode,boolean apply){
		int count = PermissionUtils.getWritePermissionFailCount(context);
        if(count == 0){
            PermissionUtils.setWritePermissionFailCount(context,count + 1);
            Toast.makeText(context, "取消授权【存储】权限可能导致软件不可用，请知晓！", Toast.LENGTH_LONG).show();
        }else{
        	Toast.makeText(context, "您此前已经拒绝【存储】权限，请到【我的】设置授权", Toast.LENGTH_LONG).show();
            if(apply){
                PermissionUtils.GoToSetting(activity, requestCode);
            }
        }
	}
	
	public static void setWritePermissionFailCount(Context context,int count){
        SharedPreferences wmbPreference = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = wmbPreference.edit();
        mEditor.putInt(WRITE_PERMISSION, count);
        mEditor.commit();
	}
	
	public static int getWritePermissionFailCount(Context context){
		SharedPreferences wmbPreference = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
        int cameraPermissionFailCount = wmbPreference.getInt(WRITE_PERMISSION, 0);
        return cameraPermissionFailCount;
	}
	
	//permissions param from PERMISSION_REQUEST_* in PermissionUtils.class
	public static boolean haveGetPermissionForCamera(Activity activity,Context context, int permissionsMark,boolean apply){
		// Returns true when the camera permission is held. When it is missing and apply is true,
		// this also starts a library request coded with permissionsMark; the return is still false
		// because the answer arrives later.
		String[] permissions = new String[]{Manifest.permission.CAMERA};
	    boolean result = true;
	    if (!AndPermission.checkPermission(context, permissions)) {
	    	if(apply){
	    		requestMyPermissions(activity,context, permissions, permissionsMark);
	    	}
	        result = false;
	    }
	    return result;
	}

    /**
     * Below Android 11 there is no all-files switch, so this returns true and callers use the
     * runtime storage permissions instead. Any exception from the query counts as not granted.
     */
    public static boolean hasAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                return Environment.isExternalStorageManager();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing below Android 11. Tries the per-app page first, then the general list, then the
     * app details page. The result code is whatever GoToSetting or the write check last stored, or
     * 0 if neither ran.
     */
    public static void goToAllFilesAccessSetting(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;

        try {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
            );
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, code);
        } catch (Exception e) {
            // 兜底
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivityForResult(intent, code);
            } catch (Exception ex) {
                goIntentSetting(activity);
            }
        }
    }

    //permissions param from PERMISSION_REQUEST_* in PermissionUtils.class
	public static boolean haveGetPermissionForWrite(Activity activity,Context context, int permissionsMark,boolean apply){
        // On Android 11+ write access means all-files access, not a runtime permission.
        boolean result = true;

        //【分区存储】Android 11+特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!hasAllFilesAccess()) {
                if (apply) {
                    // Stored before launching so the settings page returns under the caller's
                    // mark; e.g. a mark of 101 reaches onActivityResult as requestCode 101.
                    code = permissionsMark;
                    goToAllFilesAccessSetting(activity);
                }
                result = false;
            }
            // Returning here means the legacy storage permissions are never checked or requested
            // on 11+.
            return result;
        }

        // Below Android 11, read and write storage are checked and requested together.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!AndPermission.checkPermission(context, permissions)) {
            if (apply) {
                requestMyPermissions(activity, context, permissions, permissionsMark);
            }
            result = false;
        }
        return result;
	}

    public static boolean haveGetPermissionForNotification(Context context) {
        if (Build.VERSION.SDK_INT < 33) return true; // Android 13 以下默认允许
        return AndPermission.checkPermission(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Asks through the platform API rather than AndPermission, so no rationale dialog appears and
     * the answer reaches the activity's own permission-result callback under
     * PERMISSION_REQUEST_NOTIFICATION.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 33) return;
        if (haveGetPermissionForNotification(activity)) return;

        activity.requestPermissions(
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                PERMISSION_REQUEST_NOTIFICATION
        );
    }

	/**
	 * Checks media read access, trying the broadest grants first so that a granted shortcut skips
	 * any request.
	 */
	public static boolean haveGetPermissionForRead(Activity activity,Context context, int permissionsMark,boolean apply){
	    boolean result = true;

        // Android 11+ 只要 All Files 已授权，媒体读取直接放行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasAllFilesAccess()) {
            return true;
        }

        // ✅ Android 14+ 用户选择“部分照片/视频”（READ_MEDIA_VISUAL_USER_SELECTED）
        if (Build.VERSION.SDK_INT >= 34) {
            if (context.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        //【分区存储】
        String[] permissions = null;
        // The set depends on API level: e.g. on API 33 without all-files access it is images,
        // video and audio; on 30 to 32 only read storage; below 30 read and write storage.
        if (Build.VERSION.SDK_INT >= 34) {
            // Android 14+：允许 full 或 partial，所以 READ_MEDIA_* 要申请，且还要申请“用户选择访问”
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            };
        } else if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else if (Build.VERSION.SDK_INT >= 30) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

	    if (!AndPermission.checkPermission(context, permissions)) {
	    	if(apply){
	    		requestMyPermissions(activity,context, permissions, permissionsMark);
	    	}
	        result = false;
	    }
	    return result;
	}

    /**
     * Same check-then-request flow as the camera check, for audio recording.
     */
    public static boolean haveGetPermissionForAudio(Activity activity,Context context, int permissionsMark,boolean apply){
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        boolean result = true;
        if (!AndPermission.checkPermission(context, permissions)) {
            if(apply){
                requestMyPermissions(activity,context, permissions, permissionsMark);
            }
            result = false;
        }
        return result;
    }

	//有取消选项的权限申请
	public static boolean haveWriteRead(Activity activity,Context context, int permissionsMark,boolean apply){
		// Read is checked first, and a failure returns before write is tried. With apply true, a
		// read failure both starts the library request and opens the maker's settings page.
		if(!PermissionUtils.haveGetPermissionForRead(activity, context,  permissionsMark,apply)){
			Toast.makeText(context,"请到设置授权【存储.读取】权限！", Toast.LENGTH_LONG).show();
			if(apply){
				PermissionUtils.GoToSetting(activity, permissionsMark);
			}
		    return false;
		}
		if(!PermissionUtils.haveGetPermissionForWrite(activity, context, permissionsMark,apply)){
			// On 11+ no settings page is opened here, because haveGetPermissionForWrite already
			// opened the all-files page when apply was true.
			if(Build.VERSION.SDK_INT >= 30){
                Toast.makeText(context,"请在系统设置中开启【所有文件访问】权限！", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(context, "请到设置授权【存储.写入】权限！", Toast.LENGTH_LONG).show();
                if (apply) {
                    PermissionUtils.GoToSetting(activity, permissionsMark);
                }
            }
			return false;
		}
		return true;
	}
	
	//有取消选项的权限申请
	public static boolean haveCameraOnly(Activity activity,Context context, int permissionsMark,boolean apply){
		// Unlike haveWriteRead, this opens the settings page whether or not apply is true.
		if(!PermissionUtils.haveGetPermissionForCamera(activity, context,  permissionsMark,apply)){
			Toast.makeText(context, "请到设置授权【相机】权限！", Toast.LENGTH_LONG).show();
			PermissionUtils.GoToSetting(activity, permissionsMark);
		    return false;
		}
		return true;
	}
	
	/**
	 * Compared with Build.MANUFACTURER in GoToSetting. A Java string switch is exact and
	 * case-sensitive, so e.g. a device reporting HUAWEI in capitals goes to the default app
	 * details page.
	 */
	private  static final String MANUFACTURER_HUAWEI = "Huawei";//华为
    private  static final String MANUFACTURER_MEIZU = "Meizu";//魅族
    private  static final String MANUFACTURER_XIAOMI = "Xiaomi";//小米
    private  static final String MANUFACTURER_SONY = "Sony";//索尼
    private  static final String MANUFACTURER_OPPO = "OPPO";
    private  static final String MANUFACTURER_LG = "LG";
    private  static final String MANUFACTURER_VIVO = "vivo";
    private  static final String MANUFACTURER_SAMSUNG = "samsung";//三星
    private  static final String MANUFACTURER_LETV = "Letv";//乐视
    private  static final String MANUFACTURER_ZTE = "ZTE";//中兴
    private  static final String MANUFACTURER_YULONG = "YuLong";//酷派
    private  static final String MANUFACTURER_LENOVO = "LENOVO";//联想



	/**
	 * Request code for every settings launch below; it is shared static state, so the last value
	 * written wins if two flows overlap.
	 */
	private static int code;

    /**
     * Records requestCode in code, then opens the settings page for the device maker; makers
     * without a case get the standard app details page.
     */
    public static void GoToSetting(Activity activity, int requestCode) {
        code = requestCode;
        String manufacturer = Build.MANUFACTURER;
        switch (manufacturer) {
            case MANUFACTURER_HUAWEI:
                Huawei(activity);
                break;
            case MANUFACTURER_MEIZU:
                Meizu(activity);
                break;
            case MANUFACTURER_XIAOMI:
                Xiaomi(activity);
                break;
            case MANUFACTURER_SONY:
                Sony(activity);
                break;
            case MANUFACTURER_LG:
                LG(activity);
                break;
            case MANUFACTURER_VIVO:
                Vivo(activity);
                break;
            case MANUFACTURER_LETV:
                Letv(activity);
                break;
            case MANUFACTURER_YULONG:
                try {
                    // Opens the launcher activity of the security app; if that package is not
                    // installed, nothing opens.
                    doStartApplicationWithPackageName("com.yulong.android.security:remote",activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                goIntentSetting(activity);
                break;
        }
    }
    //vivo
    public static void Vivo(Activity activity) {
        // API 25 and above target the permission manager package, older versions the secure
        // package. A launch failure is only printed, and no fallback page opens.
        try {
            Intent localIntent = new Intent();
            localIntent.putExtra("packagename", APPLICATION_ID);
            if (Build.VERSION.SDK_INT >= 25) {
                localIntent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
            }else {
                localIntent.setComponent(new ComponentName("com.iqoo.secure",
                        "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
            }
            activity.startActivityForResult(localIntent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //LG
    public static void LG(Activity activity) {
        // If a device lacks this component, the launch falls back to the app details page. The
        // same holds for the other vendor methods reached from GoToSetting.
        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("packageName", APPLICATION_ID);
        ComponentName comp = new ComponentName("com.android.settings","com.android.settings.Settings$AccessLockSummaryActivity");
        i.setComponent(comp);
        startOrFallback(activity, i);
    }
    //乐视
    public static void Letv(Activity activity) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", APPLICATION_ID);
        intent.setComponent(new ComponentName("com.letv.android.letvsafe","com.letv.android.letvsafe.PermissionAndApps"));
        startOrFallback(activity, intent);
    }
    //360
    public static void _360(Activity activity) {
        // Launches directly, with no catch or fallback, so a missing component throws
        // ActivityNotFoundException to the caller.
        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("packageName", APPLICATION_ID);
        ComponentName comp = new ComponentName("com.qihoo360.mobilesafe","com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
        i.setComponent(comp);
        activity.startActivityForResult(i, code);
    }
    //OPPO
    public static void OPPO(Activity activity) {
        // Same direct launch as _360, with no fallback.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", APPLICATION_ID);
        ComponentName comp = new ComponentName("com.color.safecenter","com.color.safecenter.permission.PermissionManagerActivity");
        intent.setComponent(comp);
        activity.startActivityForResult(intent, code);
    }
    /**
     * Opens the launcher activity of the security app by package name; failures are printed.
     */
    private static void goOppoMainager(Activity activity) {
        try {
            doStartApplicationWithPackageName("com.coloros.safecenter",activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //索尼
    public static void Sony(Activity activity) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", APPLICATION_ID);
        ComponentName comp = new ComponentName("com.sonymobile.cta","com.sonymobile.cta.SomcCTAMainActivity");
        intent.setComponent(comp);
        startOrFallback(activity, intent);
    }
    //小米
    public static void Xiaomi(Activity activity) {
        // Sends the package under extra_pkgname, unlike the packageName extra the other makers
        // get.
        Intent intent =new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter","com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", APPLICATION_ID);
        startOrFallback(activity, intent);
    }

    //魅族
    public static void Meizu(Activity activity) {
        // Resolved by action and default category rather than by an explicit component.
        Intent localIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("packageName", APPLICATION_ID);
        startOrFallback(activity, localIntent);
    }

    //华为
    public static void Huawei(Activity activity) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", APPLICATION_ID);
        ComponentName comp = new ComponentName("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
        intent.setComponent(comp);
        startOrFallback(activity, intent);
    }

    /**
     * Shared launch step for most vendor pages: any exception, such as an absent component, falls
     * back to the app details page.
     */
    private static void startOrFallback(Activity activity, Intent intent) {
        try {
            activity.startActivityForResult(intent, code);
        } catch (Exception e) {
            goIntentSetting(activity);
        }
    }

    /**
     * Finds the launcher activity of packagename and starts it with code. It returns quietly when
     * the package is not installed, logs every resolved entry, launches the first one, and falls
     * back to the app details page if that launch fails.
     */
    private static void doStartApplicationWithPackageName(String packagename,Activity activity) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = activity.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = activity.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        Log.e("PermissionPageManager","resolveinfoList" + resolveinfoList.size());
        for (int i = 0; i < resolveinfoList.size(); i++) {
            Log.e("PermissionPageManager",resolveinfoList.get(i).activityInfo.packageName+"name=="+resolveinfoList.get(i).activityInfo.name);
        }
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            try {
                activity.startActivityForResult(intent, code);
            }
            catch (Exception ex){
                goIntentSetting(activity);
                ex.printStackTrace();
            }
        }
    }
	
    /**
     * Opens the top-level system settings with startActivity, so no result or code comes back.
     */
    public static void SystemConfig(Activity activity) {
        //跳到系统配置
        activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
    }
    //兼容
    private static void goIntentSetting(Activity activity) {
        // Final fallback for the other launches: the standard app details page for the running
        // package. A failure here is only printed, so nothing opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        try {
            activity.startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
