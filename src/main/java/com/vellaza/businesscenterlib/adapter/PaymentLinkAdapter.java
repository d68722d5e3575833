/*
 * Binds a list of PaymentLink objects to rows that show the name and, for a positive price, the
 * price formatted by CurrencyFormatter. Each row's click listener captures that row's link and
 * starts PaymentLinksDetailAcivity from the stored activity, with the link as an extra.
 * getItemCount treats a null list as empty.
 */
package com.vellaza.businesscenterlib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.activity.PaymentLinksDetailAcivity;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.List;

/**
 * One row per payment link with its name and price (hidden when the link has no positive price).
 * A tap opens the link's detail screen with the link as "PAYMENTLINK_OBJECT".
 */
public class PaymentLinkAdapter extends RecyclerView.Adapter<PaymentLinkAdapter.LinkHolder> {
    private final Activity activity;
    private final List<PaymentLink> paymentLinks;

    public PaymentLinkAdapter(Activity activity, List<PaymentLink> paymentLinks) {
        this.activity = activity;
        this.paymentLinks = paymentLinks;
    }

    @Override
    public LinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot set to false; the RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_link, parent, false);
        return new LinkHolder(view);
    }

    @Override
    public void onBindViewHolder(LinkHolder holder, int position) {
        final PaymentLink paymentLink = paymentLinks.get(position);
        holder.name.setText(paymentLink.getName());
        // The null test comes first so an absent price is never unboxed. A price of zero or below
        // hides the view, e.g. 0 gives GONE.
        if (paymentLink.getPrice() != null && paymentLink.getPrice() > 0) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(CurrencyFormatter.format(paymentLink.getPrice()));
        } else {
            // Visibility is set on both paths because a recycled holder may still show the
            // previous row's price.
            holder.price.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the activity given to the constructor; the link itself travels as the
                // extra.
                Intent intent = new Intent(activity, PaymentLinksDetailAcivity.class);
                intent.putExtra("PAYMENTLINK_OBJECT", paymentLink);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentLinks == null ? 0 : paymentLinks.size();
    }

    public static class LinkHolder extends RecyclerView.ViewHolder {
        final ApplicationTextView name;
        final ApplicationTextView price;

        LinkHolder(View itemView) {
            super(itemView);
            name = (ApplicationTextView) itemView.findViewById(R.id.txtPaymentLinkName);
            price = (ApplicationTextView) itemView.findViewById(R.id.txtPaymentLinkPrice);
        }
    }
}
