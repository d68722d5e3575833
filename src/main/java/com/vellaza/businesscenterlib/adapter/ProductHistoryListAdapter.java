/*
 * Shows a list of Order objects as rows and opens ProductHistoryDetailActivity for the tapped
 * order. The screenType and paymentLinkId given to the constructor are not used for display; each
 * click forwards them unchanged as extras, together with the order's ids and type. A null display
 * id or status shows as empty text, and createdAt is reformatted by formatDate.
 */
package com.vellaza.businesscenterlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaza.baselib.model.product_history_detail_model.Order;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.baselib.utils.ScreenUtils;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.activity.ProductHistoryDetailActivity;
import com.vellaza.language.widget.ApplicationTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Order history rows: display id (upper case), date, status and amount (hidden when not above 0).
 * A tap opens the order in ProductHistoryDetailActivity.
 */
public class ProductHistoryListAdapter extends RecyclerView.Adapter<ProductHistoryListAdapter.OrderHolder> {
    private final Context context;
    private final List<Order> orders;
    /**
     * Sent as SCREEN_TYPE on every click; this adapter itself does not branch on it.
     */
    private final String screenType;
    private final int paymentLinkId;

    public ProductHistoryListAdapter(Context context, List<Order> orders, String screenType, int paymentLinkId) {
        this.context = context;
        this.orders = orders;
        this.screenType = screenType;
        this.paymentLinkId = paymentLinkId;
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_history, parent, false);
        return new OrderHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        final Order order = orders.get(position);
        // toUpperCase uses the device's default locale.
        holder.orderId.setText(order.getDisplayId() == null ? "" : order.getDisplayId().toUpperCase());
        holder.date.setText(formatDate(order.getCreatedAt()));
        holder.status.setText(order.getStatus() == null ? "" : ScreenUtils.formatStatus(order.getStatus()));
        // Null is checked before the comparison so an absent total is never unboxed. A total of
        // zero or below hides the amount, and the else branch resets visibility for recycled
        // holders.
        if (order.getTotal_amount() != null && order.getTotal_amount() > 0) {
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(CurrencyFormatter.format(order.getTotal_amount()));
        } else {
            holder.amount.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductHistoryDetailActivity.class);
                intent.putExtra("SCREEN_TYPE", screenType);
                // The display id goes under ORDER_ID, while the numeric order id goes under
                // PRODUCT_ID.
                intent.putExtra("ORDER_ID", order.getDisplayId());
                intent.putExtra("PRODUCT_ID", order.getId());
                intent.putExtra("PAYMENT_LINK_ID", paymentLinkId);
                intent.putExtra("order_type", order.getOrderType());
                intent.putExtra("SOURCE", "ProductHistoryListAdapter");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    /**
     * "2026-12-16T23:05:00+0000" becomes e.g. "16 Dec 2026, 11:05 PM" in the device's zone; text
     * that does not parse is shown as it is.
     */
    private static String formatDate(String createdAt) {
        // A null timestamp shows as empty text and never reaches the parser.
        if (createdAt == null) {
            return "";
        }
        try {
            // The 'Z' pattern letter reads a numeric offset such as +0000, so the parsed instant
            // is exact. The output formatter uses the default locale for the month name and AM/PM.
            // New formatters on each call mean no SimpleDateFormat state is shared between calls.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            return new SimpleDateFormat("d MMM yyyy, h:mm a").format(parser.parse(createdAt));
        } catch (ParseException e) {
            // Only ParseException is caught; text in another shape, such as a timestamp without an
            // offset, comes back unchanged.
            return createdAt;
        }
    }

    public static class OrderHolder extends RecyclerView.ViewHolder {
        final ApplicationTextView orderId;
        final ApplicationTextView date;
        final ApplicationTextView status;
        final ApplicationTextView amount;

        OrderHolder(View itemView) {
            super(itemView);
            orderId = (ApplicationTextView) itemView.findViewById(R.id.txtHistoryOrderId);
            date = (ApplicationTextView) itemView.findViewById(R.id.txtHistoryDate);
            status = (ApplicationTextView) itemView.findViewById(R.id.txtHistoryStatus);
            amount = (ApplicationTextView) itemView.findViewById(R.id.txtHistoryAmount);
        }
    }
}
