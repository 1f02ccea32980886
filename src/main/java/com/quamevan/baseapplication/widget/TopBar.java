/*
 * A FrameLayout that inflates the top bar layout into itself and exposes its title text and a row
 * for extra buttons. Each constructed bar stores itself in a static field, so getInstance returns
 * the one built last, or null before any has been built.
 */
package com.quamevan.baseapplication.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.baseapplication.R;

public class TopBar extends FrameLayout{

    private TextView txtTitleTop;
    private LayoutInflater layoutInflater;
    private LinearLayout topBarLayout;
    private Context context;
    private LinearLayout linearLayoutTopBarButtons;
    private static TopBar instance;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        this.context = context;
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children here, which the findViewById
        // calls just below rely on.
        layoutInflater.inflate(R.layout.top_bar, this);
        linearLayoutTopBarButtons = (LinearLayout) findViewById(R.id.topButtonLayout);
        txtTitleTop = (TextView) findViewById(R.id.txt_title_top);
    }
    
    public static TopBar getInstance() {
    	return instance;
    }
    
    public void setTopTitle(String title) {
    	// These views stay null if the inflated layout lacks their ids, and then each setter does
    	// nothing.
    	if(txtTitleTop != null) {
    		txtTitleTop.setText(title);
    	}
    }
    
    public void setTopTitleColor(int color) {
    	if(txtTitleTop != null) {
    		txtTitleTop.setTextColor(color);
    	}
    }
    
    public void clearLinearLayoutTopBarButtons() {
		if(linearLayoutTopBarButtons != null) {
			linearLayoutTopBarButtons.removeAllViewsInLayout();
			// Hiding the emptied row keeps it from taking space; adding a view later makes it
			// visible again.
			linearLayoutTopBarButtons.setVisibility(View.GONE);
		}
    }
    
    public void addViewToLinearLayoutTopBarButtons(View newView) {
		if(linearLayoutTopBarButtons != null) {
			linearLayoutTopBarButtons.setVisibility(View.VISIBLE);
			linearLayoutTopBarButtons.addView(newView);
		}
    }
}
