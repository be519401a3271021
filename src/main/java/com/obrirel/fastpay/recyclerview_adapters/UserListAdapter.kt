/*
 * Binds UserModel entries into rows of layout_user_item, showing name, mobile, type and a wallet
 * balance prefixed with the rupee sign. The balance is joined as stored, so "5000.00" shows as
 * ₹5000.00. The list is read by position only, and changes to it need an adapter notification.
 */
package com.obrirel.fastpay.recyclerview_adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrirel.fastpay.R
import com.obrirel.fastpay.models.UserModel

/**
 * Users under the logged-in distributor/master. With a listener, a tapped row is handed to it.
 */
class UserListAdapter(
    private val list: ArrayList<UserModel>,
    private val listener: ListAdapterListener?
) : RecyclerView.Adapter<UserListAdapter.MyViewHolder>() {

    interface ListAdapterListener {
        fun onClickAtOKButton(userModel: UserModel?)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUserName: TextView = view.findViewById(R.id.tvUserName)
        val tvUserMobile: TextView = view.findViewById(R.id.tvUserMobile)
        val tvUserType: TextView = view.findViewById(R.id.tvUserType)
        val tvUserBalance: TextView = view.findViewById(R.id.tvUserBalance)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_user_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val userModel = list[position]
        holder.tvUserName.text = userModel.cus_name
        holder.tvUserMobile.text = userModel.cus_mobile
        holder.tvUserType.text = userModel.cus_type
        holder.tvUserBalance.text = "₹" + userModel.wallet_balance
        // The listener is fixed for the adapter's life, so every recycled holder either always
        // gets a click handler or never does. The code only ever sets a handler and never clears
        // one.
        if (listener != null) {
            holder.itemView.setOnClickListener { listener.onClickAtOKButton(userModel) }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
