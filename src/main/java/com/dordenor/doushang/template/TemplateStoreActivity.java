/*
 * Lists the templates stored in the local LiteOrm database in a grid and lets the user pick,
 * delete, share or edit one, or create a new one. Each cell shows the template name and a preview
 * that TemplateJSONToBitmapLoader fills in asynchronously. Picking a cell saves the preview bitmap
 * to template.png and returns its path to the caller as the "bitmapPath" extra with RESULT_OK.
 * Creating and editing open CustomizeMainActivity under one request code, and an OK result
 * re-queries the database and refreshes the grid. The activity's list and the adapter's myList
 * refer to the same list object, so adapter removals also change the title count that mHandler
 * redraws.
 */
package com.dordenor.doushang.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.template.database.AppContext;
import com.dordenor.doushang.template.database.TemplateModel;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.WeChatShareUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateStoreActivity extends Activity {

    /**
     * Grid of template cells, despite the field name.
     */
    private GridView listView;
    private TextView mTitleTextView;
    private MyTemplateListAdapter listAdapter;
    /**
     * Shared with the adapter as its myList, so the title count reads whatever the adapter has
     * removed.
     */
    private List list = new ArrayList<>();
    /**
     * Request code for both create and edit launches; onActivityResult does not check it and
     * reloads on any OK result.
     */
    private int BACK_FROM_CUSTOMIZE = 11;

    private Button mBackTemplateButton;
    private Button mDefineTemplateButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_store);

        listView = (GridView) findViewById(R.id.listTemplateView);
        mTitleTextView = (TextView)findViewById(R.id.input_title);

        // Loads every stored template; the same query is repeated after an OK result from the
        // editor.
        list = AppContext.getLiteOrm().query(TemplateModel.class);
        listAdapter = new MyTemplateListAdapter(TemplateStoreActivity.this, R.layout.layout_template_item, list);
        listView.setAdapter(listAdapter);

        mBackTemplateButton = (Button)findViewById(R.id.back_template);
        mDefineTemplateButton = (Button)findViewById(R.id.defineTemplate);

        mBackTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDefineTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TemplateStoreActivity.this, CustomizeMainActivity.class);
                intent.putExtra("ACTIVITY_TAG", "TEMPLATE_STORE");
                startActivityForResult(intent, BACK_FROM_CUSTOMIZE);
            }
        });
        // Posts the title refresh through the main-thread queue rather than calling it directly,
        // so it runs after onCreate returns.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Handler with no explicit Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage may touch views; the message content is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateTilteTextView();
        };
    };

    /**
     * With 3 templates the title reads the exit_template string followed by "(3)"; an empty list
     * shows the string alone, and a null list leaves the title unchanged.
     */
    private void updateTilteTextView() {
        if(null != list) {
            if (list.size() > 0) {
                mTitleTextView.setText(getResources().getString(R.string.exit_template) + "(" + list.size() + ")");
            } else {
                mTitleTextView.setText(getResources().getString(R.string.exit_template));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the grid as it was; only RESULT_OK triggers the reload.
        if(resultCode == Activity.RESULT_OK){
            list = AppContext.getLiteOrm().query(TemplateModel.class);
            // The cast requires the query result to be an ArrayList at runtime, otherwise it
            // throws ClassCastException.
            listAdapter.setAdapterList((ArrayList<TemplateModel>) list);
            listAdapter.notifyDataSetChanged();

            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class MyTemplateListAdapter extends BaseAdapter {

        Context mContext;
        int resourceId;
        List<TemplateModel> myList;
        int[] default_cover = {
                R.drawable.defualt_cover_1,
                R.drawable.default_cover_2,
                R.drawable.default_cover_3,
                R.drawable.default_cover_4
        };

        public MyTemplateListAdapter(Context context, int resourceId, List<TemplateModel> myList) {
            this.mContext = context;
            this.resourceId = resourceId;
            this.myList = myList;
        }

        /**
         * Only swaps the reference; callers must follow with notifyDataSetChanged for the grid to
         * redraw.
         */
        private void setAdapterList(List<TemplateModel> adapterList) {
            this.myList = adapterList;
        }

        @Override
        public Object getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever an earlier item is removed.
            return position;
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // 如果没有存放每行的内部类
            if (convertView == null) {
                // Inflated without a parent; the ViewHolder constructor stores itself as the
                // view's tag, which the recycled branch below depends on.
                convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TemplateModel model = (TemplateModel) getItem(position);
            final ImageView image = holder.backgroundImageView;
            holder.template_name.setText(model.getTemplateName());
            // A recycled cell still carries the previous template's tag and bitmap, so both are
            // reset before the loader is asked to fill this view.
            image.setTag(model.getTemplateName());
            image.setImageBitmap(null);
            // getInstance is called on every bind with the loader's own thread count and LIFO
            // ordering.
            TemplateJSONToBitmapLoader loader = TemplateJSONToBitmapLoader.getInstance(TemplateJSONToBitmapLoader.mThreadCount, TemplateJSONToBitmapLoader.Type.LIFO);
            loader.loadImage(mContext, model, image);

            // Tries the already shown preview first and falls back to decoding the preview stored
            // in the template JSON; only when both yield nothing is an error toast shown.
            holder.viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen template path is recorded before the bitmap is obtained, so it is
                    // saved even if the toast path is taken.
                    MyConfig.setDefaultCurrentModel(mContext, model.getTemplatePath());
                    Bitmap bitmap = getImageViewBitmap(image);
                    if (null != bitmap) {
                        backToActivity(bitmap);
                    } else {
                        bitmap = initBitmapFromJSON(model);
                        if (null != bitmap) {
                            backToActivity(bitmap);
                        } else {
                            Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            holder.del_template.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this cell was bound; the list entry is
                    // removed, then the database row, and notifyDataSetChanged rebinds every cell
                    // with fresh positions.
                    myList.remove(position);
                    AppContext.getLiteOrm().delete(model);
                    MyTemplateListAdapter.this.notifyDataSetChanged();
                    Toast.makeText(mContext, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessage(0);
                }
            });

            holder.share_template.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // May be null when the preview has not finished loading; it is passed on
                    // unchanged to the share dialog.
                    Bitmap bitmap = getImageViewBitmap(image);
                    shareTemplate(model, bitmap);
                }
            });

            holder.edit_template.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TemplateStoreActivity.this, CustomizeMainActivity.class);
                    intent.putExtra("ACTIVITY_TAG", "TEMPLATE_STORE");
                    // Id, name and path let the editor open this existing template instead of a
                    // blank one; the same request code means an OK return reloads the list.
                    intent.putExtra("MODEL_ID", model.getId());
                    intent.putExtra("MODEL_NAME", model.getTemplateName());
                    intent.putExtra("MODEL_PATH", model.getTemplatePath());
                    startActivityForResult(intent, BACK_FROM_CUSTOMIZE);
                }
            });


            return convertView;
        }

        public void shareTemplate(final TemplateModel model, final Bitmap bitmap) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The index of the tapped entry in the share_template array is what
            // handleOptionItemSelected switches on.
            builder.setItems(R.array.share_template, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleOptionItemSelected(which, model, bitmap);
                }
            });
            builder.show();
        }

        private void handleOptionItemSelected(int itemId, TemplateModel model, Bitmap bitmap) {
            // Index 0 shares the preview image, index 1 shares the template file itself; any other
            // index does nothing.
            switch (itemId) {
                case 0:
                    shareBitmap(bitmap);
                    break;
                case 1:
                    shareJson(model);
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the template file as it is on disk; a missing file gives an error toast instead.
         */
        private void shareJson(TemplateModel model) {
            String filePath = model.getTemplatePath();
            File file = new File(filePath);
            if (file.exists()) {
                WeChatShareUtil.shareFile(TemplateStoreActivity.this, file);
            } else {
                Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The bitmap is first written to a temp file so it can be offered as a content URI
         * alongside the in-memory bitmap.
         */
        private void shareBitmap(Bitmap bitmap) {
            String filePath = saveTempShareBitmap(bitmap);
            if (null != filePath) {
                File file = new File(filePath);
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(TemplateStoreActivity.this, "com.dordenor.doushang.fileprovider", file);
                WeChatShareUtil.showShareDialog(TemplateStoreActivity.this, getResources().getString(R.string.share_recomment), bitmap, uri);
            } else {
                Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses the fixed name TempShare.png, so each share overwrites the previous temp image;
         * returns null when the save reports failure.
         */
        private String saveTempShareBitmap(Bitmap bitmap) {
            boolean isOk = ImageUtil.saveImgsAndOutNORecycle(bitmap, AllConstanceData.getNamePath(AllConstanceData.TemplatePathName), "TempShare.png");
            if (isOk) {
                // Must match the directory and file name passed to saveImgsAndOutNORecycle just above.
                String bitmapPath = AllConstanceData.getNamePath(AllConstanceData.TemplatePathName) + File.separator + "TempShare.png";
                return bitmapPath;
            }
            return null;
        }

        /**
         * Caches the cell's child views so recycled cells skip repeated findViewById lookups.
         */
        class ViewHolder {
            ViewGroup viewGroup;
            TextView template_name;
            TextView share_template;
            TextView edit_template;
            TextView del_template;
            ImageView backgroundImageView;

            ViewHolder(View convertView) {
                viewGroup = (ViewGroup) convertView.findViewById(R.id.vg_item);
                template_name = (TextView) convertView.findViewById(R.id.tv_name);
                share_template = (TextView) convertView.findViewById(R.id.share_template);
                edit_template = (TextView) convertView.findViewById(R.id.edit_template);
                del_template = (TextView) convertView.findViewById(R.id.delete_template);
                backgroundImageView = (ImageView) convertView.findViewById(R.id.background_img);
                convertView.setTag(this);
            }
        }

        public Bitmap getImageViewBitmap(ImageView imageView) {
            // The cast throws ClassCastException if the ImageView holds a drawable other than a
            // BitmapDrawable.
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            // The preview may not be loaded yet
            return bd != null ? bd.getBitmap() : null;
        }

        /**
         * Lines are joined without separators, which is harmless for JSON since newlines are only
         * whitespace there; any read error is swallowed and yields the text read so far, possibly
         * an empty string that the JSON parse then rejects.
         */
        private String readFile(String ModelPath, Context context) {
            File f = new File(ModelPath);
            StringBuilder sb = new StringBuilder();
            InputStream fin = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                fin = new FileInputStream(f);
                isr = new InputStreamReader(fin);
                reader = new BufferedReader(isr);
                String str = null;
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                try {
                    if (null != isr) {
                        isr.close();
                    }
                    if (null != fin) {
                        fin.close();
                    }
                    if (null != reader) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            return sb.toString();
        }

        /**
         * Returns null when the file is not valid JSON or lacks a "preview" string (getString
         * throws, which is caught); otherwise the string is Base64-decoded and handed to
         * BitmapFactory, which itself returns null for bytes it cannot decode.
         */
        private Bitmap initBitmapFromJSON(TemplateModel model) {
            String modelJSON = readFile(model.getTemplatePath(), mContext);
            JSONObject currentModelJSON = null;
            try {
                currentModelJSON = new JSONObject(modelJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != currentModelJSON) {
                try {
                    JSONObject objects = currentModelJSON;
                    String preview = objects.getString("preview");

                    if (null != preview) {
                        byte[] decoded;
                        decoded = Base64.decode(preview, Base64.DEFAULT);
                        Bitmap previewImage = BitmapFactory.decodeStream(new ByteArrayInputStream(decoded));
                        return previewImage;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Json2View", "Could not load valid json file");
            }
            return null;
        }

        public String saveScreenshot(Bitmap b) {
            // Fixed file name, so each pick overwrites the previous template.png in the template
            // directory.
            String path = AllConstanceData.getNamePath(AllConstanceData.TemplatePathName) + "/template.png";
            File imagePath = new File(path);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(imagePath);
                try {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } finally {
                    // Closing in finally releases the file even if compress throws; an IOException
                    // from close is caught below and gives null.
                    fos.close();
                }
                return path;
            } catch (FileNotFoundException e) {
                Log.e("Panel", "FileNotFoundException", e);
            } catch (IOException e) {
                Log.e("Panel", "IOEception", e);
            }
            return null;
        }

        /**
         * A failed save still returns RESULT_OK, with a null "bitmapPath" extra that the caller
         * has to handle.
         */
        private void backToActivity(Bitmap b) {
            Intent i = new Intent();
            String bitmapPath = saveScreenshot(b);
            i.putExtra("bitmapPath", bitmapPath);
            setResult(Activity.RESULT_OK, i);
            finish();
        }

    }

}
