/*
 * Binds the home feed, a list of WeixinMPItem objects, to rows of several layouts. getItemViewType
 * picks a type from each item's itemType string, and getView dispatches to one builder per type.
 * Head and article items share the article layout, which greys titles already recorded in the
 * MPViewed table and loads thumbnails through the shared ImageLoader. Each builder keeps its own
 * ViewHolder in the view tag, and the ListView recycles views separately for each type.
 */
package cn.com.dranerio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranerio.model.MPViewed;
import cn.com.dranerio.model.WeixinMPItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.XListView;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class HomeItemAdaptor extends BaseAdapter {

    /**
     * Shows item_bg while loading, for an empty URI and on failure; caches results in memory and
     * on disk and applies EXIF orientation.
     */
    DisplayImageOptions displayOptions;
    private Context context;
    private Activity activity;
    private Handler handler;
    private static final String TAG = "test";
    /**
     * getItemViewType casts every element to WeixinMPItem, so the list must hold only that type.
     */
    private List<Object> items;

    private Map<Integer, View> viewCache = null;

    /**
     * One listener per adapter, but its record of loaded URIs is static and so shared by all
     * adapters.
     */
    private ImageLoadingListener imageListener = new AnimateFirstDisplayListener();
    private XListView listView;

    public static final int TYPE_BANNER = 0;
    public static final int TYPE_RU_TRADE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_HEAD = 3;
    public static final int TYPE_ARTICLE = 4;

    public HomeItemAdaptor(Context context, List<Object> items, XListView listView, Activity activity, Handler handler) {
        this.context = context;
        this.activity = activity;
        this.handler = handler;
        this.items = items;
        this.listView = listView;
        this.viewCache = new HashMap<>();

        displayOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.item_bg)
                .showImageForEmptyUri(R.drawable.item_bg)
                .showImageOnFail(R.drawable.item_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Fades an image in only the first time its URI finishes loading into a visible view; later
     * loads of the same URI appear without animation.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The record lives for the whole process, and the synchronized wrapper serializes access
         * on the list's lock. contains is a linear scan over every URI recorded so far.
         */
        static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedImageUris.contains(imageUri);
                // A view that is not visible is neither animated nor recorded, so the fade can
                // still happen on a later load of that URI.
                if (firstDisplay && imageView.getVisibility() == View.VISIBLE){
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedImageUris.add(imageUri);
                }
            }
        }
    }

    /**
     * Decodes a bitmap from a file path. It returns null for a null path, for a missing file
     * (after printing the stack trace) or for data BitmapFactory cannot decode.
     */
    private Bitmap decodeFile(String f) {
        if (f == null) return null;
        Bitmap b = null;
        try {
            InputStream is = new FileInputStream(f);
            b = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    // Banner ad holder
    public static final class ViewHolderAD {
        public FrameLayout adFrame;
        public Button closeButton;
        public View bannerHolder;
        public LinearLayout bannerContainer;
    }

    public static final class ViewHolderBlog {
        public TextView subtitle;
        public ImageView picture;
        public ImageView thumbnail;
    }

    public static  final class ViewHolderMPGroup {
        public TextView title;
    }

    public static final class ViewHolderRuTrade {
        public ImageView icon;
    }

    /**
     * Inflates the banner layout and caches its views in a ViewHolderAD; no item data is bound
     * here.
     */
    public View getBannerView(int position, View convertView, ViewGroup parent) {
        ViewHolderAD holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolderAD();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.row_home_banner_ad, null);

            holder.adFrame = (FrameLayout) convertView.findViewById(R.id.ad_frame);
            holder.closeButton = (Button) convertView.findViewById(R.id.btn_close_ad);

            holder.bannerHolder = convertView.findViewById(R.id.bannerHolder);
            // This id comes from the banner library's resources, not this app's R.
            holder.bannerContainer = (LinearLayout) convertView.findViewById(com.youth.banner.R.id.bannerContainer);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderAD) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Serves both TYPE_HEAD and TYPE_ARTICLE rows.
     */
    public View getArticleView(int position, View convertView, ViewGroup parent) {
        ViewHolderBlog holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolderBlog();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.dic_frament_item, null);

            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_chin_sub);
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBlog) convertView.getTag();
        }

        WeixinMPItem mpItem = (WeixinMPItem)items.get(position);
        // isViewed runs a database query on every bind of this row.
        boolean viewed = isViewed(mpItem.guid);

        //阅读过了变灰
        holder.subtitle.setText(mpItem.title);
        // Both branches set a colour, because a recycled row may still be grey from another item.
        if (viewed) {
            holder.subtitle.setTextColor(Color.LTGRAY);
        } else {
            holder.subtitle.setTextColor(Color.BLACK);
        }

        holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // canShowImages returns true, so the thumbnail is always requested; item_bg shows until
        // the image arrives.
        if (canShowImages() && holder.picture != null) {
            ImageLoader.getInstance().displayImage(mpItem.thumbUrl, holder.picture, displayOptions, imageListener);
        }

        return convertView;
    }

    public View getGroupView(int position, View convertView, ViewGroup parent) {
        ViewHolderMPGroup holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolderMPGroup();

            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.home_item_group_title, null);

            holder.title = (TextView) convertView.findViewById(R.id.tv_grouptitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderMPGroup) convertView.getTag();
        }

        WeixinMPItem pair = (WeixinMPItem)items.get(position);
        holder.title.setText(pair.title);
        return  convertView;
    }

    /**
     * Inflates the ru-trade layout; no item data is bound.
     */
    public View getRuTradeView(int position, View convertView, ViewGroup parent) {
        ViewHolderRuTrade holder = null;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolderRuTrade)convertView.getTag();
        } else {
            holder = new ViewHolderRuTrade();
            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.row_home_rutrade, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Looks up an MPViewed row whose guid column equals the given guid; any match counts as
     * viewed. A query exception is printed and counted as not viewed.
     */
    public boolean isViewed(final String guid) {
        try {
            MPViewed model = new Select()
                    .from(MPViewed.class).where("guid = ?", guid)
                    .executeSingle();
            return model != null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView indexes its recycle pools by view type, so this count must exceed every
        // value getItemViewType returns. The TYPE_ constants run from 0 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // "mp_group", "mp_head" and "mp_article" map to their types. Any other string, or null,
        // falls back to TYPE_RU_TRADE; for example, "ad" gives 1.
        String itemType = ((WeixinMPItem) items.get(position)).itemType;
        if ("mp_group".equals(itemType)) {
            return TYPE_GROUP;
        } else if ("mp_head".equals(itemType)) {
            return TYPE_HEAD;
        } else if ("mp_article".equals(itemType)) {
            return TYPE_ARTICLE;
        }

        return TYPE_RU_TRADE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Stays null if the type matches none of the five constants.
        View resultView = null;

        if (type == TYPE_GROUP) {
            resultView = getGroupView(position, convertView, parent);
        } else if (type == TYPE_HEAD) {
            resultView = getArticleView(position, convertView, parent);
        } else if (type == TYPE_ARTICLE) {
            resultView = getArticleView(position, convertView, parent);
        } else if (type == TYPE_BANNER) {
            resultView = getBannerView(position, convertView, parent);
        } else if (type == TYPE_RU_TRADE) {
            resultView = getRuTradeView(position, convertView, parent);
        }

        return resultView;
    }

    /**
     * Gates thumbnail loading in getArticleView; here it returns true unconditionally.
     */
    public boolean canShowImages() {
        return true;
    }
}
