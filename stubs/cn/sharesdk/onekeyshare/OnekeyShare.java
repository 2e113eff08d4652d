// Stand-in for ShareSDK's share panel (cn.sharesdk.onekeyshare.OnekeyShare): keeps what is to be shared
// and, no share platform being installed, show() only says so.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public void setSilent(boolean silent) { params.put("silent", silent); }
    public void setPlatform(String platform) { params.put("platform", platform); }
    public void setTheme(OnekeyShareTheme theme) { params.put("theme", theme); }
    public void setDialogMode() { params.put("dialogMode", true); }
    public void disableSSOWhenAuthorize() { params.put("disableSSO", true); }
    public void setTitle(String title) { params.put("title", title); }
    public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
    public void setText(String text) { params.put("text", text); }
    public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
    public void setUrl(String url) { params.put("url", url); }
    public void setFilePath(String filePath) { params.put("filePath", filePath); }
    public void setComment(String comment) { params.put("comment", comment); }
    public void setSite(String site) { params.put("site", site); }
    public void setSiteUrl(String siteUrl) { params.put("siteUrl", siteUrl); }
    public void setVenueName(String venueName) { params.put("venueName", venueName); }
    public void setVenueDescription(String venueDescription) { params.put("venueDescription", venueDescription); }
    public void setLatitude(float latitude) { params.put("latitude", latitude); }
    public void setLongitude(float longitude) { params.put("longitude", longitude); }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        params.put("customerLogo", label);
    }

    public void show(Context context) {
        Toast.makeText(context, "未安装分享平台，无法分享：" + params.get("title"), Toast.LENGTH_SHORT).show();
    }
}
