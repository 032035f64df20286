/*
 * Lists cloud-drive entries fetched as JSON from the address a subclass returns in getUrl, with
 * drive rows and file rows drawn by separate views. load replaces the whole list each time it
 * runs. A click on a drive or folder opens CloudFileActivity with its id, and the search button
 * opens the search screen. A row's delete request comes back through onDelete, which removes the
 * row once the server confirms. The injected book DAO and the single CloudFileDownload made in
 * onCreateView are handed to every file row.
 */
package com.gartetor.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.elnoren.dao.IBookDao;
import com.gartetor.cloud.search.CloudSearchActivity;
import com.gartetor.cloud.view.CloudDiskView;
import com.gartetor.cloud.view.CloudFileView;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.fragment.RoboFragment;

/** 网盘中的一列: 网盘一行 CloudDiskView, 文件和文件夹一行 CloudFileView; 点网盘或文件夹打开其内容 */
public abstract class CloudListFragment extends RoboFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, CloudFileView.OnDeleteListener {
    /**
     * Injected by RoboGuice and passed on to CloudFileDownload and to each new file row.
     */
    @Inject
    private IBookDao bookDao;
    /**
     * Made each time the view is created and shared by every file row, so all rows go through the
     * same downloader.
     */
    private CloudFileDownload fileDownload;
    private final List<CloudFile> files = new ArrayList<CloudFile>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, so the list recycles drive rows and file rows separately; the casts in
            // getView rely on a recycled view always matching its row's type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 1 for a drive, 0 for a file or folder.
            return files.get(position).isDisk() ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CloudFile file = files.get(position);
            if (file.isDisk()) {
                CloudDiskView view = (CloudDiskView) (convertView != null ? convertView : inflate("cloud_disk_item", parent));
                view.changeOutInfo(file);
                return view;
            }
            CloudFileView view = (CloudFileView) convertView;
            // A new file row is wired up once here; recycled rows keep their DAO, downloader and
            // delete listener and only get new data.
            if (view == null) {
                view = (CloudFileView) inflate("cloud_file_item", parent);
                view.setBookDao(bookDao);
                view.setFileDownload(fileDownload);
                view.setOnDeleteListener(CloudListFragment.this);
            }
            view.changeOutInfo(file);
            return view;
        }
    };

    /** 列表的地址 */
    protected abstract String getUrl();

    private View inflate(String layout, ViewGroup parent) {
        return LayoutInflater.from(getActivity()).inflate(Res.getLayoutId(getActivity(), layout), parent, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate("cloud_list", container);
        fileDownload = new CloudFileDownload(getActivity(), bookDao);
        ListView listView = (ListView) Util.v(view, Res.getId(getActivity(), "listView"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Util.v(view, Res.getId(getActivity(), "btnSearch")).setOnClickListener(this);
        load();
        return view;
    }

    protected void load() {
        final String url = getUrl();
        new MyAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return NetUtil.getString(url);
            }

            @Override
            protected void onPostExecute(String json) {
                if (getActivity() == null) {
                    return;
                }
                // Cleared before parsing, so a failed load leaves an empty list rather than stale
                // rows.
                files.clear();
                CloudFile[] list = null;
                try {
                    // String.valueOf turns a null response into "null", which Gson parses to null;
                    // malformed JSON throws and is caught, so both cases end in the failure toast
                    // below.
                    list = new Gson().fromJson(String.valueOf(json), CloudFile[].class);
                } catch (JsonParseException e) {
                }
                if (list == null) {
                    ToastManager.showTextToast(getActivity(), Res.getStringId(getActivity(), "exception_loading_failed"));
                } else {
                    files.addAll(Arrays.asList(list));
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudFile file = files.get(position);
        // Plain files open nothing here; only folders and drives have contents to show.
        if (file.isDirectory() || file.isDisk()) {
            startActivity(new Intent(getActivity(), CloudFileActivity.class).putExtra("id", file.getId()));
        }
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), CloudSearchActivity.class));
    }

    /** 请服务器删除文件, 删除了就去掉这一行 */
    @Override
    public void onDelete(final CloudFile cloudFile) {
        new MyAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The file's id is appended as is to the delete address.
                return NetUtil.getString(CloudWebInterfaces.DELETE + cloudFile.getId());
            }

            @Override
            protected void onPostExecute(String json) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    // A null response becomes "null", which JSONObject rejects, so it shows the
                    // same failure toast as any result other than 1.
                    if (new JSONObject(String.valueOf(json)).getInt("result") == 1) {
                        files.remove(cloudFile);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                } catch (JSONException e) {
                }
                ToastManager.showTextToast(getActivity(), Res.getStringId(getActivity(), "cloud_delete_failed"));
            }
        }.execute();
    }
}
