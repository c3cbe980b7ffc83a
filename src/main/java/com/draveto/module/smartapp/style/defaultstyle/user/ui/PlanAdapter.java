/*
 * Shows a list of VIP plans in a RecyclerView, one inflated row per plan with its name,
 * description, price and a check mark. The owner passes a click listener at construction and the
 * list through setPlans. Each bind wires the row so a tap reports that row's plan to the listener.
 * Selection is not tracked here: rows read each plan's selected flag, so the owner changes those
 * flags and then calls notifyDataSetChanged to redraw.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.module.smartapp.style.defaultstyle.DrawableIds;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.VipItem;

import java.util.ArrayList;

public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before setPlans. The caller's list is kept by reference,
     * so changes to its items show after the next notify.
     */
    private ArrayList<VipItem> plans = new ArrayList<>();
    private final OnPlanClickListener clickListener;

    public PlanAdapter(OnPlanClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    /**
     * Redraws every row, because no finer change information is known.
     */
    public void setPlans(ArrayList<VipItem> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PlanViewHolder, whatever the view
        // type.
        VipItem vip = plans.get(position);
        ((PlanViewHolder) holder).bind(vip, clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PlanViewHolder.create(parent);
    }

    public interface OnPlanClickListener {
        void onPlanClick(VipItem plan);
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleText;
        private TextView subtitleText;
        private TextView priceText;
        private ImageView checkIcon;

        public PlanViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = itemView.findViewById(ViewIds.planName);
            subtitleText = itemView.findViewById(ViewIds.planDescription);
            priceText = itemView.findViewById(ViewIds.planPrice);
            checkIcon = itemView.findViewById(ViewIds.planCheck);
        }

        /**
         * Passes the parent so the row's layout params resolve, with attachToRoot false because
         * RecyclerView attaches the row itself.
         */
        public static PlanViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.itemVipPlan,
                    parent, false);
            return new PlanViewHolder(view);
        }

        /**
         * Both branches set visibility and background because holders are recycled: a row last
         * bound to a selected plan would otherwise keep its check mark. The click listener is
         * replaced on every bind so that it reports the plan now shown.
         */
        public void bind(VipItem plan, OnPlanClickListener clickListener) {
            rootView.setOnClickListener(v -> clickListener.onPlanClick(plan));
            titleText.setText(plan.name);
            subtitleText.setText(plan.description);
            priceText.setText("\u00a5" + plan.price);
            if (plan.selected) {
                checkIcon.setVisibility(View.VISIBLE);
                rootView.setBackgroundResource(DrawableIds.planItemSelectedBackground);
            } else {
                checkIcon.setVisibility(View.GONE);
                rootView.setBackgroundResource(DrawableIds.planItemBackground);
            }
        }
    }
}
