/*
 * Shows a list of plans in a RecyclerView. onCreateViewHolder inflates the row layout,
 * onBindViewHolder fills in the price and description from the OfferSModel at that position and
 * sets the tap handler, and getItemCount follows the list that was passed in.
 */
package com.obrirel.fastpay.recyclerview_adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.OfferSModel

/**
 * Plans for a number, each row its price and description; a tap hands the plan to the listener.
 */
class OfferDetailsAdapter(
    private val context: Context,
    private val offers: ArrayList<OfferSModel>,
    private val listener: ListAdapterListener
) : RecyclerView.Adapter<OfferDetailsAdapter.ViewHolder>() {

    interface ListAdapterListener {
        fun onClickAtOKButton(offerSModel: OfferSModel?)
    }

    /**
     * Finds both text views once per row, so binding only has to set text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOfferPrice: TextView = itemView.findViewById(R.id.tvOfferPrice)
        val tvOfferDesc: TextView = itemView.findViewById(R.id.tvOfferDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_offer_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = offers[position]
        // The rupee sign is put in front of the raw string, so an rs of "199" shows as "₹199".
        holder.tvOfferPrice.text = "₹" + model.rs
        holder.tvOfferDesc.text = model.desc
        // Set on every bind, so a recycled row reports the plan it shows now, not the one it first
        // held.
        holder.itemView.setOnClickListener {
            listener.onClickAtOKButton(model)
        }
    }

    override fun getItemCount(): Int = offers.size
}
