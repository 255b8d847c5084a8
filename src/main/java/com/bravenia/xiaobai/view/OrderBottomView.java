/*
 * Inflates order_detail_bottom into this LinearLayout and shows at most one group of action
 * buttons for an order's state code, forwarding taps to a BottomListener. Callers must set the
 * listener with setonBottomListener before initViews, because initViews does nothing while it is
 * null. Each initViews call hides the state groups first, then shows the group matching the code
 * and binds its click handlers, so it can be called again whenever the state changes.
 */
package com.bravenia.xiaobai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravenia.xiaobai.R;
import com.bravenia.xiaobai.data.OrderInfoResult;

public class OrderBottomView extends LinearLayout {

    private View order_pay; //10 支付
    private View order_confirm; //20 确认
    private View order_have_paid; //30
    private View order_have_paid_comments;//35 咨询 评论
    private View order_comments;
    private View order_commnets;
    /**
     * Receives every button tap. It is set through setonBottomListener and read when initViews
     * binds handlers.
     */
    BottomListener bottomListener;
    private TextView order_commnets_leve;
    private TextView order_content;
    private View order_consult_comments;

    public OrderBottomView(Context context) {
        this(context, null);
    }

    public OrderBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so every instance inflates the layout and caches its child
     * views once.
     */
    public OrderBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.order_detail_bottom, this);
        order_pay = findViewById(R.id.order_pay);
        order_confirm = findViewById(R.id.order_confirm);
        order_have_paid = findViewById(R.id.order_have_paid);
        order_have_paid_comments = findViewById(R.id.order_have_paid_comments);
        order_consult_comments = findViewById(R.id.order_consult_comments);
        order_comments = findViewById(R.id.order_comments);
        order_commnets = findViewById(R.id.order_commnets);
        order_commnets_leve = (TextView) findViewById(R.id.order_commnets_leve);
        order_content = (TextView) findViewById(R.id.order_content);
    }

    public void setonBottomListener(BottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    // 10 支付 -> 20确认 -> 30 咨询和完成  -> 35评论或咨询
    public void initViews(Integer order_state, OrderInfoResult.OrderInfoBean orderInfoBean) {
        // Without a listener nothing changes, not even the hiding below, so the previous state's
        // buttons stay on screen.
        if (bottomListener != null) {
            // Resetting all groups first means a repeated call never leaves an earlier state's
            // buttons visible.
            order_pay.setVisibility(GONE);
            order_confirm.setVisibility(GONE);
            order_have_paid.setVisibility(GONE);
            order_have_paid_comments.setVisibility(GONE);
            order_commnets.setVisibility(GONE);
            switch (order_state) {
                case 10://10 支付
                    order_pay.setVisibility(VISIBLE);
                    // Setting a new OnClickListener replaces any earlier one, so repeated calls do
                    // not stack handlers.
                    order_pay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomListener.orderPay();
                        }
                    });
                    break;
                case 20://20确认
                    order_confirm.setVisibility(VISIBLE);
                    order_confirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomListener.orderConfirm();
                        }
                    });
                    break;
                case 30:// 30 咨询和完成
                    order_have_paid.setVisibility(VISIBLE);
                    // These two buttons are looked up on each call instead of being cached in the
                    // constructor.
                    findViewById(R.id.order_consult).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomListener.orderConsult();
                        }
                    });

                    findViewById(R.id.order_complete).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomListener.orderComplete();
                        }
                    });
                    break;
                case 35:// 35评论或咨询
                    order_have_paid_comments.setVisibility(VISIBLE);
                    order_comments.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomListener.orderCommnets();
                        }
                    });
                    // Both state 30 and state 35 route their consult button to orderConsult.
                    order_consult_comments.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomListener.orderConsult();
                        }
                    });

                    break;
                default:
                    break;
            }

        }


    }


    /**
     * Callbacks for the bottom buttons. Each is called from a click on its button, which runs on
     * the UI thread.
     */
    public interface BottomListener {
        void orderConfirm();

        void orderPay();

        void orderConsult();

        void orderComplete();

        void orderCommnets();
    }


}
