/*
 * Binds a list of MobileRechargeModal operators into rows of layout_operator_item. Each row shows
 * the operator name, and Glide loads its logo from AppApiUrl.IMAGE_URL joined to operator_image. A
 * click on the row's whole item view passes that row's model to the listener. The adapter only
 * reads the list by position, so the owner must notify it of any change made to the list.
 */
package com.obrirel.fastpay.recyclerview_adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.MobileRechargeModal
import com.obrirel.fastpay.network_calls.AppApiUrl

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Operators of one type, each row its logo and name; a tap hands the operator to the listener.
 */
class OperatorListAdapter(
    private val context: Context,
    private val operators: ArrayList<MobileRechargeModal>,
    private val listener: ListAdapterListener
) : RecyclerView.Adapter<OperatorListAdapter.ViewHolder>() {

    /**
     * The adapter always passes the tapped row's own model here, never null, even though the
     * parameter type allows null.
     */
    interface ListAdapterListener {
        fun onClickAtOKButton(mobileRechargeModal: MobileRechargeModal?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivOperatorLogo: CircleImageView = itemView.findViewById(R.id.ivOperatorLogo)
        val tvOperatorName: TextView = itemView.findViewById(R.id.tvOperatorName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_operator_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = operators[position]
        holder.tvOperatorName.text = model.operatorname
        // The logo address is plain string joining, so operator_image has to be a path relative to
        // IMAGE_URL.
        Glide.with(context)
            .load(AppApiUrl.IMAGE_URL + model.operator_image)
            .into(holder.ivOperatorLogo)
        holder.itemView.setOnClickListener {
            listener.onClickAtOKButton(model)
        }
    }

    override fun getItemCount(): Int = operators.size
}
