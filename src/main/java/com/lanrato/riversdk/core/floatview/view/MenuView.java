/*
 * Full-size menu panel that inflates a container layout and then fills it one item at a time
 * through addMenuChild. Each item is inflated from its own layout: its icon is loaded from a URL
 * by Glide, its title is set as both the text and the item's tag, and a red point child is marked
 * with the RED_POINT tag and shown or made invisible. Every item has this view as its click
 * listener. On a click, the click is tracked, the item's red point is hidden if visible, and the
 * MenuItemClickListener is handed the clicked item container, whose tag holds the title.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * @description 菜单选项
 */
public class MenuView extends FrameLayout implements View.OnClickListener {

	public final static String TAG = MenuView.class.getSimpleName();
	/**
	 * Tag set on each item's red point view, so setRedPointState can find the point inside a
	 * clicked item without needing an id.
	 */
	public final static String RED_POINT = "RED_POINT";
	private Context mContext;
	private ViewGroup mContentView; //container
	/**
	 * May be null, in which case a click only tracks the event and hides the red point.
	 */
	private MenuItemClickListener mListener; //监听回调

	public MenuView(Context context, MenuItemClickListener listener) {
		super(context);
		this.mContext = context;
		this.mListener = listener;

		initView();
	}


	private void initView() {
		// Inflated with no parent, and then added as this view's only direct child.
		mContentView = (ViewGroup) View.inflate(mContext, 
				ResourceUtils.getLayoutId(mContext, 
						"a1_floatview_circle_menu"), null);

		// Sets this view to fill its parent; the layout params of the inflated container are left
		// as inflate produced them.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mContentView);
		setLayoutParams(lp);
	}


	/**
	 * 添加menu选项
	 * @param picUrl 图片远程地址
	 * @param title 标题
	 * @param isAddedRP 显示红点
	 */
	public void addMenuChild(final String picUrl,final String title,final boolean isAddedRP){
		LogHelper.i(TAG, "addMenuChild url = "+picUrl + " tag = "+title + " isAddedRP = "+isAddedRP);

		// mContentView is assigned in the constructor, so this check would only fail if inflation
		// had returned null.
		if (mContentView != null) {
			View child = buildMenuItem(picUrl, title, isAddedRP); //生成菜单选项 点击回调
			mContentView.addView(child);
			mContentView.invalidate();
			this.invalidate();
		}
	}

	/**
	 * 构造选项
	 * @param picUrl 图片远程地址
	 * @param title 标题
	 * @param isAddedRP 显示红点
	 * @return 菜单选项
	 */
	private View buildMenuItem(final String picUrl,final String title, boolean isAddedRP) {

		ViewGroup container = (ViewGroup) View.inflate(mContext,
				ResourceUtils.getLayoutId(mContext,
						"a1_floatview_circle_menu_item"), null);
		ImageView red_point = (ImageView) container.findViewById(ResourceUtils.
				getResourceId(mContext, "iv_red_point"));
		red_point.setTag(RED_POINT);

		ImageView iv_icon = (ImageView) container.findViewById(ResourceUtils.
				getResourceId(mContext, "iv_icon"));

		TextView tv_name = (TextView) container.findViewById(ResourceUtils.
				getResourceId(mContext, "tv_name"));

		// The icon loads asynchronously, so it can appear after the item is already on screen, and
		// no placeholder is set.
		Glide.with(mContext.getApplicationContext())
				.load(picUrl)
				.into(iv_icon);

		tv_name.setText(title);

		// INVISIBLE rather than GONE, so the point keeps its space and the items line up whether
		// or not they have one.
		if (isAddedRP) {
			red_point.setVisibility(VISIBLE);
		} else {
			red_point.setVisibility(INVISIBLE);
		}

		// The title doubles as the tag the listener sees, so two items with the same title cannot
		// be told apart by their tag.
		container.setTag(title);
		container.setOnClickListener(this); //每个选项都是独立可点击的
		return container;
	}


	/**
	 * Counts every direct child of the inflated container, so it equals the number of added items
	 * only if the container layout starts with no children.
	 */
	public int getMenuItemCount() {
		return mContentView.getChildCount();
	}

	public void show() {
		this.setVisibility(VISIBLE);
	}

	public void hide() {
		this.setVisibility(GONE);
	}

	/**
	 * Anything other than a ViewGroup is ignored. findViewWithTag returns the first view carrying
	 * RED_POINT, and only a visible point is hidden; once hidden, it stays hidden.
	 */
	private void setRedPointState(View view) {

		if (view == null || !(view instanceof ViewGroup)) {
			return;
		}

		View v = ((ViewGroup) view).findViewWithTag(RED_POINT);
		if (v != null && v.getVisibility() == VISIBLE) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Tracking comes first, then the red point is cleared, and only then is the listener
		// called, so the listener sees the item with its point already hidden.
		RiverDataMonitor.getInstance().trackViewClick(this, v);
		setRedPointState(v);
		if (mListener != null) {
			mListener.onMenuItemClick(v);
		}
	}
	
	/**
	 * @description 菜单项点击监听
	 */
	public interface MenuItemClickListener {
		
		/**
		 * menu点击
		 * @param v 被点击的菜单选项
		 */
		void onMenuItemClick(View v);
	}

}
