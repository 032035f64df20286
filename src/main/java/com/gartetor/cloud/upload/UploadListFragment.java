/*
 * Shows every upload held by UploadManager. The adapter reads the manager's list on each call, so
 * a refresh is only notifyDataSetChanged. Each row is an UploadView, registered with UploadManager
 * as the listener for its upload. The row reports back through this fragment, which serves as its
 * UploadViewEventAdapter and delete listener. Window listeners added through addWindowListener are
 * told in onPause that the list is hidden. onResume refreshes the list to pick up changes made
 * meanwhile.
 */
package com.gartetor.cloud.upload;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.cloud.view.UploadView;

import java.util.ArrayList;
import java.util.List;

/** 上传列表: UploadManager 中的各上传, 一行一个 UploadView; 删除一行即取消并去掉这个上传 */
public class UploadListFragment extends Fragment implements UploadOperation.UploadViewEventAdapter,
        UploadView.OnDeleteListener {
    /**
     * Changed only through addWindowListener and removeWindowListener.
     */
    private final List<UploadOperation.WindowListener> windowListeners = new ArrayList<UploadOperation.WindowListener>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // There is no local copy; the count and the rows always come from UploadManager.
            return UploadManager.getUploads().size();
        }

        @Override
        public Object getItem(int position) {
            return UploadManager.getUploads().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UploadFileInfo info = UploadManager.getUploads().get(position);
            UploadView view = (UploadView) convertView;
            if (view == null) {
                view = (UploadView) LayoutInflater.from(getActivity()).inflate(
                        Res.getLayoutId(getActivity(), "upload_item"), parent, false);
                view.setEventAdapter(UploadListFragment.this);
                view.setOnDeleteListener(UploadListFragment.this);
            } else if (view.getBook() != null) {
                // A recycled row still listens to its previous upload. It is unregistered first,
                // or it would keep showing that upload's progress after being rebound.
                UploadManager.removeListener(view.getBook().getUpid(), view);
            }
            // setBook records the upload, so the next recycle can unregister it through
            // getBook().getUpid().
            view.setBook(info);
            view.changeOutInfo(info);
            UploadManager.addListener(info.getUpid(), view);
            return view;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Res.getLayoutId(getActivity(), "cloud_list"), container, false);
        // The shared list layout has a search button, which this screen hides.
        Util.v(view, Res.getId(getActivity(), "btnSearch")).setVisibility(View.GONE);
        ((ListView) Util.v(view, Res.getId(getActivity(), "listView"))).setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uploads may have finished, been removed or been added while the fragment was hidden.
        adapter.notifyDataSetChanged();
    }

    /** 列表隐藏: 各行不再接收上传的消息 */
    @Override
    public void onPause() {
        super.onPause();
        // Iterates a copy, so a listener may call removeWindowListener from onWindowHidden without
        // disturbing the loop.
        for (UploadOperation.WindowListener listener : new ArrayList<UploadOperation.WindowListener>(windowListeners)) {
            listener.onWindowHidden();
        }
    }

    @Override
    public void onFinishUpload(UploadFileInfo info) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveUpload(UploadFileInfo info) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addWindowListener(UploadOperation.WindowListener listener) {
        windowListeners.add(listener);
    }

    @Override
    public void removeWindowListener(UploadOperation.WindowListener listener) {
        windowListeners.remove(listener);
    }

    @Override
    public void onDelete(UploadFileInfo info) {
        UploadManager.delete(info.getUpid());
        // The refresh follows the removal so the row disappears from the list.
        adapter.notifyDataSetChanged();
    }
}
