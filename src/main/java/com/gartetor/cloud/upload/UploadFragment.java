package com.gartetor.cloud.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.cloud.CloudWebInterfaces;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/** 上传图书的表单: 选一个本地文件, 填书名 (必填), 作者, 来源和简介; 排进 UploadManager 后打开上传列表 */
public class UploadFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the file picker, matched in onActivityResult.
     */
    private static final int PICK_FILE = 1;

    private View view;
    private String localPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(Res.getLayoutId(getActivity(), "upload_form"), container, false);
        v("btnChooseFile").setOnClickListener(this);
        v("btnUpload").setOnClickListener(this);
        return view;
    }

    /**
     * Every id looked up here must be a TextView or a subclass such as Button.
     */
    private TextView v(String id) {
        return (TextView) view.findViewById(Res.getId(getActivity(), id));
    }

    private String text(String id) {
        return v(id).getText().toString().trim();
    }

    @Override
    public void onClick(View button) {
        // Views are compared by identity; any other clicked view counts as the upload button.
        if (button == v("btnChooseFile")) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), PICK_FILE);
        } else if (localPath == null) {
            ToastManager.showTextToast(getActivity(), Res.getStringId(getActivity(), "upload_no_file"));
        } else if (text("etTitle").length() == 0) {
            ToastManager.showTextToast(getActivity(), Res.getStringId(getActivity(), "upload_no_title"));
        } else {
            Activity activity = getActivity();
            // Each upload gets a random id. The user name is URL-encoded into the address, and the
            // type defaults to bookType.
            UploadManager.upload(activity, new UploadFileInfo(UUID.randomUUID().toString(), CloudWebInterfaces.UPLOAD
                    + NetUtil.encodeParamter(SaveLoginInfo.getUsername(activity), "UTF-8"), localPath, activity.getIntent()
                    .getIntExtra("uploadType", UploadFileInfo.bookType), text("etTitle"), text("etAuthor"), text("etSource"),
                    text("etAbstract")));
            startActivity(new Intent(activity, UploadListActivity.class));
            // The form closes, so going back from the upload list does not return to it.
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Plain file URIs are used by path. Content URIs are copied first and give null when
            // that fails, which blocks the upload.
            localPath = data.getData().getPath();
            if (ContentResolver.SCHEME_CONTENT.equals(data.getData().getScheme())) {
                localPath = copyContent(data.getData());
            }
            v("tvFile").setText(localPath);
        }
    }

    /** 选择器给的 content: 地址不是文件路径: 把内容复制到缓存目录中同名的文件, 返回其路径; 读不到时为 null */
    private String copyContent(Uri uri) {
        ContentResolver resolver = getActivity().getContentResolver();
        // Fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        try {
            // getName() drops any directories in the name, so the copy stays in the cache folder;
            // an equal name overwrites the previous copy.
            File copy = new File(getActivity().getCacheDir(), new File(name).getName());
            FileUtils.copyInputStreamToFile(resolver.openInputStream(uri), copy);
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
