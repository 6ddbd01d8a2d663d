/*
 * Title bar fragment with a back button and two tab-like buttons that switch between messages and
 * feedback. Every button click goes through onButtonPressed, which calls the host activity's
 * listener and recolours the two tabs so the chosen one is white and the other gray. The host must
 * implement OnFragmentInteractionListener or onAttach throws. After onDetach, presses are ignored.
 */
package com.dorrirex.jinfu.app.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorrirex.jinfu.app.R;
import com.dorrirex.jinfu.tools.QTShared;

public class FragmentMessageTitle extends Fragment {

    private OnFragmentInteractionListener mListener;
    private Button mBtnMessage        = null;
    private Button mBtnFeed           = null;

    public FragmentMessageTitle() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_message_title, container, false);

        mBtnFeed = setBtnClickListener(view, R.id.id_title_feedback_btn);
        mBtnMessage = setBtnClickListener(view, R.id.id_title_message_btn);
        setBtnClickListener(view, R.id.id_title_left_btn);

        // Passes the back button an empty label and the "back" icon key through
        // QTShared.showTitleButton, using the fragment's context.
        QTShared.showTitleButton("", "back", (Button)view.findViewById(R.id.id_title_left_btn), getContext());
        return  view;
    }

    /**
     * Finds the button by id and routes its clicks to onButtonPressed with the button's own id.
     * The returned button is kept only for the two tabs, since only their colours change later.
     */
    protected Button setBtnClickListener(View view, int id) {
        Button btn =  (Button)view.findViewById(id);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed(view.getId());
            }
        });

        return btn;
    }

    public void onButtonPressed(int btnID) {
        // With no attached listener the press is dropped entirely, including the colour change.
        // Example: tapping feedback calls onFeedback, then the feedback button turns white and the
        // message button gray.
        if (mListener != null) {
            switch (btnID) {
                case R.id.id_title_feedback_btn:
                    mListener.onFeedback();
                    mBtnFeed.setTextColor(ContextCompat.getColor(getActivity(), R.color.messagewhite));
                    mBtnMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.messagegray));

                    break;

                case R.id.id_title_message_btn:
                    mListener.onMessage();
                    mBtnFeed.setTextColor(ContextCompat.getColor(getActivity(), R.color.messagegray));
                    mBtnMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.messagewhite));
                    break;

                case R.id.id_title_left_btn:
                    mListener.onBack();
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the listener is already in place before any button
        // can be pressed.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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


    public interface OnFragmentInteractionListener {
        void onBack();

        void onMessage();

        void onFeedback();
    }
}
