/*
 * Lists the recordings in /Guitar/Records/ under the storage path and lets the user open, delete
 * or share each one. loadRecordFiles fills recordPaths from the folder. refreshList shows the
 * empty view when that list is empty and binds the list to one adapter, created on first use. Each
 * row parses its label from the file name and stores the path as a view tag, which the handlers
 * read back. A successful delete removes the path and calls refreshList again.
 */
package app.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppUtil;
import app.common.BackEvent;
import app.common.FileUtils;
import app.common.Toaster;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.RecordDetailDialog;
import app.ui.dialog.ShareDialog;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.weight.SpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecorderFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private TextView titleTv;
    private View noDataView;
    private CommonRecyclerAdapter<String> adapter;

    private ShareDialog shareDialog;
    private List<String> recordPaths = new ArrayList<>();

    /**
     * -1 matches no row, so every row's animation is stopped.
     */
    private int playingPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recorder;
    }

    @Override
    protected void initViews(View view) {
        titleTv = view.findViewById(R.id.fragmentTitleTv);
        titleTv.setText("录音历史");
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BackEvent());
            }
        });
        recyclerView = view.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, 0, false));

        noDataView = view.findViewById(R.id.noDataLayout);
        shareDialog = new ShareDialog(getContext());
        loadRecordFiles();

        refreshList();
    }

    @Override
    protected void initData() {

    }

    private void loadRecordFiles() {
        // Cleared first so that a reload keeps no entries for files that are gone.
        recordPaths.clear();
        File file = new File(FileUtils.getStoragePath() + "/Guitar/Records/");
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only recordings, named name(time).mp3, are listed; the row parses the time.
                if (f.getName().matches(".*\\(\\d+\\)[^()]*")) {
                    recordPaths.add(f.getPath());
                }
            }
        }
    }

    private void refreshList() {
        // The empty view depends only on the list size, so it is set before the adapter is built
        // or refreshed.
        noDataView.setVisibility(recordPaths.size() == 0 ? View.VISIBLE : View.GONE);
        if (adapter == null) {
            // The adapter wraps recordPaths itself, and later calls pass that same list to
            // replaceAll.
            adapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_recorder_listview, recordPaths) {

                @Override
                public void onUpdate(BaseAdapterHelper holder, final String path, final int position) {

                    // For a path ending in song(65000).mp3, the name is song and the duration text
                    // is 65000. The filter in loadRecordFiles ensures both parentheses exist
                    // before substring runs.
                    String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("("));
                    String duration = path.substring(path.lastIndexOf("(") + 1, path.lastIndexOf(")"));

                    // Rows are numbered from 1, and the first two characters of the formatted
                    // duration are dropped.
                    holder.setText(R.id.recordName, (position + 1) + ":" + name + "(" + AppUtil.formatTimestamp(Long.parseLong(duration)).substring(2) + ")");
                    // Tags carry the path, so each handler reads the current row's path from the
                    // clicked view even after the row is reused.
                    holder.setTag(R.id.clickBtn, path);
                    holder.setOnClickListener(R.id.clickBtn, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            new RecordDetailDialog(mContext, path.substring(path.lastIndexOf("/") + 1), v.getTag().toString()).show();
                        }
                    });

                    holder.setTag(R.id.deleteRecord, path);
                    holder.setOnClickListener(R.id.deleteRecord, new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            ConfirmDialog deleteRecordDialog = new ConfirmDialog(mContext, new ConfirmDialog.ButtonClickListener() {

                                @Override
                                public void onClick(int id) {
                                    // Only a press on the confirm button deletes.
                                    if (id == R.id.confirm) {
                                        // The path leaves the list only if the delete succeeded,
                                        // so the list keeps matching the folder.
                                        File deleteFile = new File(v.getTag().toString());
                                        if (deleteFile.delete()) {
                                            recordPaths.remove(v.getTag().toString());
                                            refreshList();
                                        } else {
                                            Toaster.showToast("删除失败");
                                        }
                                    }
                                }

                            });
                            deleteRecordDialog.setTitle(getString(R.string.warm_prompt));
                            deleteRecordDialog.setMessage(getString(R.string.commit_delete));
                            deleteRecordDialog.setNegativeText(getString(R.string.cancel));
                            deleteRecordDialog.setPositiveText(getString(R.string.commit));
                            deleteRecordDialog.setCanceledOnTouchOutside(true);
                            deleteRecordDialog.show();
                        }
                    });

                    holder.setTag(R.id.shareRecord, path);
                    holder.setOnClickListener(R.id.shareRecord, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // One ShareDialog, made in initViews, is reused; each share sets its
                            // path before showing.
                            shareDialog.setSharePath(v.getTag().toString());
                            shareDialog.show();
                        }
                    });
                    ImageView imageView = (ImageView) holder.getView(R.id.playRecord);
                    // The play icon must be an AnimationDrawable; it runs only on the row at
                    // playingPosition.
                    AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
                    if (playingPosition == position) {
                        drawable.start();
                    } else {
                        drawable.stop();
                    }
                }
            };

            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceAll(recordPaths);
        }
    }
}
