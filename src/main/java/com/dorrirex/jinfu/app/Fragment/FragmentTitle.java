/*
 * Reusable title bar fragment whose centre shows a text title, an image or a search field, with
 * optional left and right buttons. The host activity must implement OnFragmentTitleListener; it
 * receives every click on either button and each search submission. setQTTitleStyle switches the
 * centre view and records the style. That style then decides whether a hidden button keeps its
 * space or takes none. All view fields are filled in onCreateView, and most public methods use
 * them without null checks, so the view must be created first.
 */
package com.dorrirex.jinfu.app.Fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirex.jinfu.app.R;
import com.dorrirex.jinfu.tools.QTShared;

public class FragmentTitle extends Fragment implements View.OnClickListener {

    private OnFragmentTitleListener mListener;

    private View          mView;
    private TextView      mTextView;
    private ImageView     mTitleImage;
    private Button        mLeftButton;
    private Button        mRightButton;
    private EditText      mSearchText;
    /**
     * Starts as the text style. Because setQTTitleStyle compares against this value, requesting
     * the text style first changes nothing and leaves the layout's own visibilities.
     */
    private int           mTitleStyle   = QT_TITLE_STYLE_TITLE;

    public static final int QT_TITLE_STYLE_TITLE  = 0;
    public static final int QT_TITLE_STYLE_IMAGE  = 1;
    public static final int QT_TITLE_STYLE_SEARCH = 2;

    public FragmentTitle() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_title, container, false);

        mView = view;
        mTextView = (TextView)view.findViewById(R.id.id_title_textview);
        mTitleImage = (ImageView)view.findViewById(R.id.id_title_image);
        mSearchText = (EditText)view.findViewById(R.id.id_title_search_edit);

        mLeftButton = (Button)view.findViewById(R.id.id_title_left_btn);
        mLeftButton.setOnClickListener(this);

        mRightButton = (Button)view.findViewById(R.id.id_title_right_btn);
        mRightButton.setOnClickListener(this);

        // setCompoundDrawables uses the drawable's bounds rather than its intrinsic size, so the
        // bounds are set to a square of the converted 20dp first.
        Drawable drawable= ResourcesCompat.getDrawable(getResources() ,R.drawable.search,null);
        int d2p = QTShared.dip2px(getActivity(), 20.0F);
        drawable.setBounds(0, 0, d2p, d2p);
        mSearchText.setCompoundDrawables(drawable,null, null,null);

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The soft keyboard is toggled on every editor action, but only the search action
                // reaches the listener. Returning true marks every action as handled.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mListener != null) {
                        mListener.OnSearch(v.getText().toString());
                    }
                }

                return  true;
            }
        });


        // Hides both buttons using the current style's hiding mode, so they start hidden.
        hideAllButton();
        return  view;
    }

    /**
     * commit schedules the show or hide transaction instead of running it at once, and it needs
     * the fragment to have a fragment manager.
     */
    public void showTitleView(boolean show) {
        if (show) {
            getFragmentManager().beginTransaction().show(this).commit();
        } else {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    /**
     * An unknown value returns before the style is stored, and repeating the current style does
     * nothing.
     */
    public void setQTTitleStyle(int style) {
        if (mTitleStyle != style) {
            switch (style) {
                case QT_TITLE_STYLE_TITLE:
                    mTextView.setVisibility(View.VISIBLE);
                    mTitleImage.setVisibility(View.INVISIBLE);
                    mSearchText.setVisibility(View.INVISIBLE);
                    break;

                case QT_TITLE_STYLE_IMAGE:
                    mTextView.setVisibility(View.INVISIBLE);
                    mTitleImage.setVisibility(View.VISIBLE);
                    mSearchText.setVisibility(View.INVISIBLE);
                    break;

                case QT_TITLE_STYLE_SEARCH:
                    mTextView.setVisibility(View.INVISIBLE);
                    mTitleImage.setVisibility(View.INVISIBLE);
                    mSearchText.setVisibility(View.VISIBLE);
                    break;

                default:
                    return;
            }

            mTitleStyle = style;
            // Re-hides buttons that are already hidden so they adopt the new style's hiding mode.
            // Example: switching from text to search turns an INVISIBLE left button into GONE, and
            // switching back makes it INVISIBLE again.
            if (mLeftButton.getVisibility() != View.VISIBLE) {
                hideLeftButton();
            }

            if (mRightButton.getVisibility() != View.VISIBLE) {
                hideRightButton();
            }
        }

    }

    public void setTitle(String title) {
        if (mTextView != null) {
            mTextView.setText(title);
        }
    }

    public void hideLeftButton() {
        // In search style a hidden button is GONE and takes no layout space. In the other styles
        // it is INVISIBLE and keeps its space.
        mLeftButton.setVisibility((mTitleStyle == QT_TITLE_STYLE_SEARCH) ?  View.GONE : View.INVISIBLE);
    }

    protected void showButton(String text, String icon, Button button) {
        QTShared.showTitleButton(text, icon, button, getContext());

    }

    public void showLeftButton(String text,String icon) {

        showButton(text, icon, mLeftButton);

    }

    public void showBackButton() {
        // Shows the left button with no text and the "back" icon key.
        showLeftButton(null, "back");
    }

    public void hideRightButton() {
        mRightButton.setVisibility((mTitleStyle == QT_TITLE_STYLE_SEARCH) ?View.GONE : View.INVISIBLE);
    }

    public void showRightButton(String text,String icon) {

        showButton(text, icon, mRightButton);

    }



    public void hideAllButton() {
        hideLeftButton();
        hideRightButton();
    }

    /**
     * OnTitleButtonClick receives the clicked view, and these helpers let the host tell which side
     * it was by id.
     */
    public boolean isLeftButton(int btnId) {
        return (btnId == R.id.id_title_left_btn);
    }

    public boolean isRightButton(int btnId) {
        return (btnId == R.id.id_title_right_btn);
    }

    /**
     * Both buttons register this fragment as their click listener, so every click on either
     * arrives here. It is forwarded only while a host is attached.
     */
    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.OnTitleButtonClick(view);
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof OnFragmentTitleListener) {
            mListener = (OnFragmentTitleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentTitleListener {
        void OnSearch(String txt);

        void OnTitleButtonClick(View view);
    }
}
