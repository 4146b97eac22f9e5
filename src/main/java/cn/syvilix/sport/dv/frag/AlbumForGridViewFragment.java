/*
 * Lists the photos and videos read from DCIM in a grid. The user can preview one, or switch to
 * edit mode and select items to share or delete. The mediaInfos list is handed to
 * AlbumLocalForGridViewAdapter by reference, so each clear and addAll here changes what the grid
 * shows once the adapter is notified. isEditMode mirrors the select button, and each toggle resets
 * every item's selection through setEditMode. onResume reloads from DCIM and leaves edit mode,
 * except right after a share, which hasClickShareOrOpen marks so that the selection survives the
 * return.
 */
package cn.syvilix.sport.dv.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.syvilix.sport.dv.DVApplication;
import cn.syvilix.sport.dv.R;
import cn.syvilix.sport.dv.adapter.AlbumLocalForGridViewAdapter;
import cn.syvilix.sport.dv.bean.MediaInfo;
import cn.syvilix.sport.dv.sth.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumForGridViewFragment extends Fragment
{
    View mView;
    GridView mGridView;
    List<MediaInfo> mediaInfos = new ArrayList<>();
    AlbumLocalForGridViewAdapter mAlbumAdapter;
    TextView mSelectTV;
    boolean isEditMode = false;
    /**
     * Only the share action sets this flag; onResume clears it after skipping one reload.
     */
    boolean hasClickShareOrOpen = false;//用于判断是否点击了分享或打开按钮，如果点击了的话，回来的时候不去刷新列表

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (mView == null)
        {
            // The view is inflated once and kept, but initViews still runs on each call and builds
            // a new adapter over the same list.
            mView = inflater.inflate(R.layout.frag_album_for_gridview, null);
        }
        initViews();
        return mView;
    }

    private void initViews()
    {
        mGridView = mView.findViewById(R.id.recycleview);
        mAlbumAdapter = new AlbumLocalForGridViewAdapter(getActivity(), mediaInfos);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (isEditMode)//编辑模式
                {
                    // Only the two edit-mode states flip between selected and unselected; an item
                    // in any other state is left as it is.
                    if (mediaInfos.get(position).getEditState() == MediaInfo.EDIT_MODE_SEL)
                    {
                        mediaInfos.get(position).setEditState(MediaInfo.EDIT_MODE_SEL_UN);
                    }
                    else if (mediaInfos.get(position).getEditState() == MediaInfo.EDIT_MODE_SEL_UN)
                    {
                        mediaInfos.get(position).setEditState(MediaInfo.EDIT_MODE_SEL);
                    }
                    mAlbumAdapter.notifyDataSetChanged();
                }
                else//预览
                {
                    mAlbumAdapter.previewFile(mediaInfos.get(position));
                }
            }
        });
        mGridView.setAdapter(mAlbumAdapter);

        mSelectTV = mView.findViewById(R.id.action_select);
        mSelectTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isEditMode = !isEditMode;
                mAlbumAdapter.setEditMode(isEditMode);
                if (isEditMode)
                {
                    mSelectTV.setText(R.string.action_select_un);
                }
                else
                {
                    mSelectTV.setText(R.string.action_select);
                }
            }
        });

        mView.findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<MediaInfo> mediaInfoForAction = mAlbumAdapter.getMediaInfoForAction();
                // Sharing takes exactly one selected item; zero or several selections show the
                // select-one toast instead.
                if (mediaInfos != null && mediaInfos.size() > 0 && mediaInfoForAction != null && mediaInfoForAction.size() == 1)
                {
                    // Only names ending in upper-case .MOV/.MP4 or .JPG are shared; any other name
                    // does nothing and leaves the flag unset.
                    if (mediaInfoForAction.get(0).getName().endsWith(".MOV") || mediaInfoForAction.get(0).getName().endsWith(".MP4"))//视频
                    {
                        shareVideo("", "", "", DVApplication.getUriForFile(getActivity(), new File(mediaInfoForAction.get(0).getLocalFilePath())));
                        hasClickShareOrOpen = true;
                    }
                    else if (mediaInfoForAction.get(0).getName().endsWith(".JPG"))
                    {
                        shareImg("", "", "", DVApplication.getUriForFile(getActivity(), new File(mediaInfoForAction.get(0).getLocalFilePath())));
                        hasClickShareOrOpen = true;
                    }
                }
                else
                    Toast.makeText(getActivity(), R.string.select_one_file, Toast.LENGTH_LONG).show();
            }
        });

        mView.findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                List<MediaInfo> mediaInfoForAction = mAlbumAdapter.getMediaInfoForAction();
                // With nothing selected, the delete button does nothing.
                if (mediaInfoForAction != null && mediaInfoForAction.size() > 0)
                {
                    FragmentActivity activity = getActivity();
                    ProgressDialog.showProgressDialog(activity, 0);
                    for (int i = 0; i < mediaInfoForAction.size(); i++)
                    {
                        // A failure on one file is ignored so the remaining files are still tried.
                        try
                        {
                            File file = new File(mediaInfoForAction.get(i).getLocalFilePath());
                            file.delete();
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    // The reload is posted 600 ms later on the handler of the thread running the
                    // click, while the progress dialog stays up.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mediaInfos.clear();
                            List<MediaInfo> mediaInfos2 = DVApplication.getMediaInfoFromDCIM(getActivity());
                            if (mediaInfos2 != null)
                                mediaInfos.addAll(mediaInfos2);
                            // Re-applying edit mode keeps the grid in edit mode with every
                            // reloaded item unselected, and refreshes it when the list is not
                            // empty.
                            mAlbumAdapter.setEditMode(true);
                            ProgressDialog.closeProgressDialog();
                        }
                    }, 600);
                    // Clears only the copy returned by getMediaInfoForAction; the adapter's items
                    // are untouched.
                    mediaInfoForAction.clear();
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A normal return reloads from DCIM and leaves edit mode. The first resume after a share
        // skips this once and clears the flag, so the next resume reloads.
        if (hasClickShareOrOpen == false)
        {
            mediaInfos.clear();
            List<MediaInfo> mediaInfos2 = DVApplication.getMediaInfoFromDCIM(getActivity());
            if (mediaInfos2 != null)
                mediaInfos.addAll(mediaInfos2);

            isEditMode = false;
            mAlbumAdapter.setEditMode(isEditMode);
            mAlbumAdapter.notifyDataSetChanged();
            mSelectTV.setText(R.string.action_select);
        }
        else
            hasClickShareOrOpen = false;
    }

    private void shareImg(String dlgTitle, String subject, String content, Uri uri)
    {
        // Without a URI no intent is sent.
        if (uri == null)
        {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // Empty strings count as absent, so the callers' blank subject, text and title add no
        // extras, and the intent is started without a chooser.
        if (subject != null && !"".equals(subject))
        {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (content != null && !"".equals(content))
        {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        }
        // 设置弹出框标题
        if (dlgTitle != null && !"".equals(dlgTitle))
        { // 自定义标题
            startActivity(Intent.createChooser(shareIntent, dlgTitle));
        }
        else
        { // 系统默认标题
            startActivity(shareIntent);
        }
    }

    private void shareVideo(String dlgTitle, String subject, String content, Uri uri)
    {
        if (uri == null)
        {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        if (subject != null && !"".equals(subject))
        {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (content != null && !"".equals(content))
        {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        }
        // 设置弹出框标题
        if (dlgTitle != null && !"".equals(dlgTitle))
        { // 自定义标题
            startActivity(Intent.createChooser(shareIntent, dlgTitle));
        }
        else
        { // 系统默认标题
            startActivity(shareIntent);
        }
    }

}
