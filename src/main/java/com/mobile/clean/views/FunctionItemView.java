/*
 * A card that inflates a row layout holding an icon area, a title, a description and an action
 * label, then fills them from an ItemData of resource ids. Children are looked up once in
 * bindViews, so setData can be called repeatedly to rebind the same card.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.clean.R;

public class FunctionItemView extends CardView {

  private CardView cardView;
  private FrameLayout iconArea;
  private ImageView iconView;
  private TextView titleView;
  private TextView descriptionView;
  private TextView actionView;

  public FunctionItemView(Context context) {
    this(context, null);
  }

  public FunctionItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.view_function_item, this);
    bindViews();
  }

  private void bindViews() {
    cardView = (CardView) findViewById(R.id.cardview);
    iconArea = (FrameLayout) findViewById(R.id.fl_icon_area);
    iconView = (ImageView) findViewById(R.id.iv_icon);
    titleView = (TextView) findViewById(R.id.tv_title);
    descriptionView = (TextView) findViewById(R.id.tv_description);
    actionView = (TextView) findViewById(R.id.tv_action);
  }

  /**
   * Every id in data must resolve: a colour for the icon area, a drawable for the icon, and
   * strings for the three texts. The icon is set as the ImageView's background, not its image.
   */
  public void setData(ItemData data) {
    iconArea.setBackgroundColor(ContextCompat.getColor(getContext(), data.backgroundColorRes));
    iconView.setBackground(ContextCompat.getDrawable(getContext(), data.iconRes));
    titleView.setText(data.titleRes);
    descriptionView.setText(data.descriptionRes);
    actionView.setText(data.actionRes);
  }

  /**
   * Plain holder of resource ids with no checks; the caller chooses ids that match the types
   * setData expects.
   */
  public static class ItemData {
    public int backgroundColorRes;
    public int titleRes;
    public int descriptionRes;
    public int actionRes;
    public int iconRes;

    public ItemData(int backgroundColorRes, int titleRes, int descriptionRes, int actionRes,
        int iconRes) {

      this.backgroundColorRes = backgroundColorRes;
      this.titleRes = titleRes;
      this.descriptionRes = descriptionRes;
      this.actionRes = actionRes;
      this.iconRes = iconRes;
    }
  }
}
