/*
 * Fills each grid cell of a picture list: a non-empty string is a picture path loaded into the
 * cell's image, and an empty string becomes a camera cell. Clicks are not handled here but
 * forwarded to the Handler passed in, with what 2003 for the camera cell and what 2002 carrying
 * the path under "filePath" for a picture.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.util.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class GridAdapter extends CommonAdapter<String> {
    /**
     * 用户选择的图片
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    /**
     * 文件夹路径
     */
    private String mDirPath;

    public Context cxt;

    public Handler myHandler;

    public GridAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath, Handler myHandler) {
        super(context, mDatas, itemLayoutId);
        this.cxt = context;
        this.mDirPath = dirPath;
        this.myHandler = myHandler;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // Any exception is printed and swallowed, so the cell keeps whatever image and listener
        // were set before the failure.
        try {
            //设置no_pic
            helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);

            if (!item.equals("")) {
                //设置图片
                helper.setImageByUrl(R.id.id_item_image, item);
            } else {
                helper.setImageResource(R.id.id_item_image, R.drawable.to_camera);
            }
            //设置ImageView的点击事件
            final ImageView imageView = (ImageView) helper.getView(R.id.id_item_image);

            // Clears any color filter left on a recycled ImageView, so a reused cell shows its
            // picture without it.
            imageView.setColorFilter(null);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //空项为拍照入口
                    if (item.equals("")) {
                        myHandler.sendEmptyMessage(2003);
                    } else {
                      //预览
                        Message msg = new Message();
                        Bundle b = new Bundle();// 存放数据
                        b.putString("filePath", item);
                        msg.setData(b);
                        msg.what = 2002;
                        myHandler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
