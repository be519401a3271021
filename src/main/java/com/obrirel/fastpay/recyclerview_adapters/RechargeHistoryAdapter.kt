/*
 * Shows recharge records read-only in rows of layout_recharge_history_item, with no click
 * handling. Each row takes the record's mobile, amount, operator name, status and date. The list
 * is only read by position, so any change to it needs an adapter notification before it appears.
 */
package com.obrirel.fastpay.recyclerview_adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.RechargeHistoryModel

/**
 * Rows come out in list order, so any sorting, such as newest first, must already be done by
 * whoever builds the list.
 */
class RechargeHistoryAdapter(private val list: ArrayList<RechargeHistoryModel>) :
    RecyclerView.Adapter<RechargeHistoryAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRecMobile: TextView = view.findViewById(R.id.tvRecMobile)
        val tvRecAmount: TextView = view.findViewById(R.id.tvRecAmount)
        val tvRecOperator: TextView = view.findViewById(R.id.tvRecOperator)
        val tvRecStatus: TextView = view.findViewById(R.id.tvRecStatus)
        val tvRecDate: TextView = view.findViewById(R.id.tvRecDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_recharge_history_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = list[position]
        holder.tvRecMobile.text = model.rec_mobile
        // The rupee sign is put before rec_amount as stored, with no number formatting. A stored
        // "155.00" shows as ₹155.00, so the decimals must already be in the string.
        holder.tvRecAmount.text = "₹" + model.rec_amount
        holder.tvRecOperator.text = model.operatorname
        holder.tvRecStatus.text = model.rec_status
        holder.tvRecDate.text = model.rec_date
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
