package com.torbedor.iReader.batch.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.cartoon.ParserPaints;

import java.util.List;

/**
 * One downloaded album's or comic's chapters (arguments id, reqType, title), opened from the
 * downloads screen; a chapter is deleted from its more menu or in edit mode.
 */
public class DownloadDetailFragment extends DownloadFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.download_tabs).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void showDownloadedView(List<? extends DownloadData> list, String storageSpace) {
        String id = getArguments().getString("id");
        for (DownloadData data : list) {
            if (data.getBookId().equals(id)) {
                boolean voice = data instanceof VoiceAlbumInfo;
                super.showDownloadedView(voice ? ((VoiceAlbumInfo) data).chapters : ((ParserPaints) data).paints,
                        String.valueOf(voice ? ((VoiceAlbumInfo) data).storageSpace : ((ParserPaints) data).storageSpace));
                return;
            }
        }
        showDownloadedEmptyView();
    }

    @Override
    public void showDownloadingView(List<? extends DownloadData> list) {
    }

    @Override
    public void showIngEmptyView() {
    }
}
