/*
 * Home screen fragment for the payment app. On view creation it restores the saved user from
 * preferences, starts two network requests (wallet balance and banner images) and wires tiles that
 * open the recharge, bill-pay and fund-transfer screens. Both requests report back through
 * onAPICallCompleteListner, which tells them apart by the flag string given to AppApiCalls. It
 * then fills the balance text or adds one slide per banner. root and userModel must be set in
 * onCreateView before any callback or click handler runs, because those read views from root and
 * fields from userModel.
 */
package com.obrirel.fastpay.fragments_bottom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.TextSliderView
import com.daimajia.slider.library.Tricks.ViewPagerEx
import com.google.gson.Gson
import com.obrirel.fastpay.R
import com.obrirel.fastpay.activities_fundtransfers.CreateUserActivity
import com.obrirel.fastpay.activities_fundtransfers.FundTransferActivity
import com.obrirel.fastpay.activities_fundtransfers.RequestFundsActivity
import com.obrirel.fastpay.activities_fundtransfers.UserListActivity
import com.obrirel.fastpay.activities_recharges.DthRechargeActivity
import com.obrirel.fastpay.activities_recharges.ElectricityRechargeActivity
import com.obrirel.fastpay.activities_recharges.GasRechargeActivity
import com.obrirel.fastpay.activities_recharges.InsuranceActivity
import com.obrirel.fastpay.activities_recharges.LandLineRechargeActivity
import com.obrirel.fastpay.activities_recharges.MobilePostpaidActivity
import com.obrirel.fastpay.activities_recharges.MobilePrepaidActivity
import com.obrirel.fastpay.activities_recharges.WaterRechargeActivity
import com.obrirel.fastpay.models.BannerModel
import com.obrirel.fastpay.models.UserModel
import com.obrirel.fastpay.network_calls.AppApiCalls
import com.obrirel.fastpay.utils.AppCommonMethods
import com.obrirel.fastpay.utils.AppPrefs

import org.json.JSONObject

/**
 * Implements the API callback, slider click and page-change interfaces so the fragment itself can
 * be passed as the listener to AppApiCalls and to the SliderLayout.
 */
class HomeFragment(mainActivity: Context? = null) : Fragment(), AppApiCalls.OnAPICallCompleteListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    lateinit var root: View
    /**
     * Flag strings that route each AppApiCalls response. Each request is built with one of these,
     * and the callback compares the returned flag against them.
     */
    private val BANNERIMAGES = "BANNERIMAGES"
    private val GET_BALANCE = "GET_BALANCE"
    lateinit var bannerModel: BannerModel
    var bannerModelArrayList: ArrayList<BannerModel>? = null
    /**
     * Maps a banner's bid to its image URL. It is filled in the banner callback and never cleared,
     * so a later response with the same bid overwrites the earlier entry.
     */
    var Hash_file_maps: HashMap<String, String> = HashMap()
    private val handler: Handler? = null
    var sliderLayout: SliderLayout? = null
    lateinit var userModel: UserModel
    var mainActivity: Context? = mainActivity
    fun newInstance() {
        val fragment = HomeFragment()
        val args = Bundle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_home, container, false)

        val rlHomeBack = root.findViewById<RelativeLayout>(R.id.rl_main)
        // The theme is kept as an int preference and applied directly as a background resource id.
        var theme = AppPrefs.getIntPref("theme", getContext())
        rlHomeBack.setBackgroundResource(theme)

        // Decodes the user saved as JSON under "userModel". This and every later read of userModel
        // assume that preference holds a saved user.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", requireContext()), UserModel::class.java)

        val user_id = userModel.cus_id
        val deviceid = AppPrefs.getStringPref("deviceId", getContext()).toString()
        val devicename = AppPrefs.getStringPref("deviceName", getContext()).toString()
        val pin = userModel.cus_pin
        val pass = userModel.cus_pass
        val mobile = userModel.cus_mobile
        val cus_type = userModel.cus_type

        // Only starts the balance request. The balance text is filled later in
        // onAPICallCompleteListner under the GET_BALANCE flag.
        getWalletBalance(user_id, deviceid, devicename, pin, pass, mobile, cus_type)



        val requestFunds = root.findViewById<RelativeLayout>(R.id.rl_requestFunds)
        requestFunds.setOnClickListener {
            val i = Intent(requireContext(), RequestFundsActivity::class.java)
            requireContext().startActivity(i)
        }

        val mobilePrepaid = root.findViewById<RelativeLayout>(R.id.rl_mobilePrepaid)
        mobilePrepaid.setOnClickListener {
            val i = Intent(requireContext(), MobilePrepaidActivity::class.java)
            requireContext().startActivity(i)
        }

        val mobilePostpaid = root.findViewById<RelativeLayout>(R.id.rl_mobilePostpaid)
        mobilePostpaid.setOnClickListener {
            val i = Intent(requireContext(), MobilePostpaidActivity::class.java)
            requireContext().startActivity(i)
        }

        val dthRecharge = root.findViewById<RelativeLayout>(R.id.rl_dthRecharge)
        dthRecharge.setOnClickListener {
            val i = Intent(requireContext(), DthRechargeActivity::class.java)
            requireContext().startActivity(i)
        }


        val gas = root.findViewById<RelativeLayout>(R.id.rl_gas)
        gas.setOnClickListener {
            val i = Intent(requireContext(), GasRechargeActivity::class.java)
            requireContext().startActivity(i)
        }

        val electricityPay = root.findViewById<RelativeLayout>(R.id.rl_electricityPay)
        electricityPay.setOnClickListener {
            val i = Intent(requireContext(), ElectricityRechargeActivity::class.java)
            requireContext().startActivity(i)
        }

        val landlinePay = root.findViewById<RelativeLayout>(R.id.rl_landlineRecharge)
        landlinePay.setOnClickListener {
            val i = Intent(requireContext(), LandLineRechargeActivity::class.java)
            requireContext().startActivity(i)
        }

        val waterRecharge = root.findViewById<RelativeLayout>(R.id.rl_water)
        waterRecharge.setOnClickListener {
            val i = Intent(requireContext(), WaterRechargeActivity::class.java)
            requireContext().startActivity(i)
        }

        val insurance = root.findViewById<RelativeLayout>(R.id.rl_insurance)
        insurance.setOnClickListener {
            val i = Intent(requireContext(), InsuranceActivity::class.java)
            requireContext().startActivity(i)
        }

        val fundTransfer = root.findViewById<RelativeLayout>(R.id.rl_transferFunds)
        fundTransfer.setOnClickListener {
            // The check is an exact, case-sensitive match: only cus_type "retailer" gets the
            // toast, and every other value opens the transfer screen.
            if (userModel.cus_type == "retailer"){
                Toast.makeText(requireContext(),"Only for Master/Distributor",Toast.LENGTH_SHORT).show()
            }else{
                val i = Intent(requireContext(), FundTransferActivity::class.java)
                requireContext().startActivity(i)
            }
        }

        // The distributor section follows the same rule: hidden for "retailer" and visible for any
        // other cus_type, including unexpected ones. It is set only here, not on resume.
        val distributor = root.findViewById<LinearLayout>(R.id.ll_distributorutility)
        if (userModel.cus_type == "retailer"){
            distributor.visibility = View.GONE
        }else{
            distributor.visibility = View.VISIBLE
        }

        val viewUserList = root.findViewById<CardView>(R.id.cvUserList)
        viewUserList.setOnClickListener {
            val i = Intent(requireContext(), UserListActivity::class.java)
            requireContext().startActivity(i)
        }

        val addNewUser = root.findViewById<CardView>(R.id.cvAddUser)
        addNewUser.setOnClickListener {
            val i = Intent(requireContext(), CreateUserActivity::class.java)
            requireContext().startActivity(i)
        }


        // The same device preferences are read again for the banner request. Pin, password, mobile
        // and type come straight from userModel.
        val deviceId = AppPrefs.getStringPref("deviceId", getContext()).toString()
        val deviceName = AppPrefs.getStringPref("deviceName", getContext()).toString()
        getBanner(deviceId, deviceName, userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)

        // No slides exist yet; the banner callback adds them. This step only sets the transition
        // style, a centred bottom indicator and 3000 ms per slide, and registers this fragment for
        // page changes.
        sliderLayout = root.findViewById<SliderLayout>(R.id.slider)

        sliderLayout!!.setPresetTransformer(SliderLayout.Transformer.Accordion)
        sliderLayout!!.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
        sliderLayout!!.setDuration(3000) // 3000 milliseconds
        sliderLayout!!.addOnPageChangeListener(this)

        return root
    }

    private fun getBanner(
        deviceid: String?,
        devicename: String?, pin: String, pass: String, mobile: String, cus_type: String
    ) {

        // Both requests share this progress bar. In the shown code it is hidden only by the banner
        // callback (whatever the status) or by an offline branch.
        val pb_contact_frag = root.findViewById<ProgressBar>(R.id.progress_bar)
        pb_contact_frag.setVisibility(View.VISIBLE)
        // Connectivity is checked before a request is built. When offline, no request is sent and
        // a toast is shown instead.
        val network_status = AppCommonMethods(getContext()).isNetworkAvailable
        if (network_status) {
            AppApiCalls(requireContext(), BANNERIMAGES, this).getBanner(
                deviceid,
                devicename,
                pin,
                pass,
                mobile,
                cus_type
            )
        } else {
            pb_contact_frag.setVisibility(View.GONE)
            Toast.makeText(getContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    // API call to get wallet balance
    fun getWalletBalance(
        cus_id: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {

        val pb_contact_frag = root.findViewById<ProgressBar>(R.id.progress_bar)
        pb_contact_frag.setVisibility(View.VISIBLE)
        val network_status = AppCommonMethods(getContext()).isNetworkAvailable
        if (network_status) {
            AppApiCalls(requireContext(), GET_BALANCE, this).getWalletBalance(
                cus_id,
                deviceId,
                deviceName,
                pin,
                pass,
                cus_mobile,
                cus_type
            )
        } else {
            // When offline, the balance path reports through a snackbar on rl_main, while the
            // banner path uses a toast.
            val coordinatorLayout = root.findViewById<RelativeLayout>(R.id.rl_main)
            pb_contact_frag.setVisibility(View.GONE)
            AppCommonMethods.onSNACK(coordinatorLayout, "No Internet Connection")
        }
    }

    /**
     * Both branches parse result as a JSON object whose "status" is read as a string. Success is
     * tested with contains("true"), so a body like {"status":"true","result":[...]} takes the
     * success path. Any other status takes the else path, and a missing field throws a
     * JSONException.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String?) {
        if (flag == BANNERIMAGES) {
            // A fresh list is built for each banner response, but the slides built from it are
            // appended to whatever the slider already holds.
            bannerModelArrayList = ArrayList()
            Log.e("GET_BANNER", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val pb_contact_frag = root.findViewById<ProgressBar>(R.id.progress_bar)
                pb_contact_frag.setVisibility(View.GONE)
                val result_data = jsonObject.getJSONArray("result")
                for (i in 0 until result_data.length()) {
                    // Each array element is turned back into a string and decoded into a
                    // BannerModel by Gson. getString("bid") in the log call throws if an element
                    // has no bid.
                    val jsonObjectdata = result_data.getJSONObject(i)
                    Log.e("bid", jsonObjectdata.getString("bid"))
                    bannerModel = Gson().fromJson(jsonObjectdata.toString(), BannerModel::class.java)
                    bannerModelArrayList!!.add(bannerModel)
                }


                for (model in bannerModelArrayList!!) {
                    // Hash file maps is the collection of file url
                    Hash_file_maps[model.bid.toString()] = model.image.toString()
                }

                // Builds one slide per banner, in response order, scaled to fit. The bid goes into
                // the slide's bundle under "extra", where a click handler could read which banner
                // was tapped.
                for (model in bannerModelArrayList!!) {
                    val textSliderView = TextSliderView(
                        root.context
                    )
                    textSliderView

                        .image(model.image)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this)
                    //add your extra information
                    textSliderView.bundle(Bundle())
                    textSliderView.getBundle()
                        .putString("extra", model.bid)
                    sliderLayout!!.addSlider(textSliderView)
                }
            } else {
                val pb_contact_frag = root.findViewById<ProgressBar>(R.id.progress_bar)
                pb_contact_frag.setVisibility(View.GONE)
            }
        }


        if (flag == GET_BALANCE) {
            Log.e("GET_BALANCE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {

                val jsonArray1 = jsonObject.getJSONArray("result")
                // Every entry overwrites the same TextView, so the last entry's txn_clbal is the
                // one shown. For example, entries "120.00" then "95.50" display "₹95.50". An empty
                // array leaves the previous text in place.
                for (i in 0..jsonArray1.length() - 1) {
                    val jsonObject1 = jsonArray1.getJSONObject(i)
                    val txn_clbal = jsonObject1.getString("txn_clbal")
                    Log.e("txn_clbal ", txn_clbal)
                    val wallet_blnc = root.findViewById<TextView>(R.id.tvHomeWalletBalance)
                    wallet_blnc.setText("₹" + (txn_clbal))
                }

            } else {
                // A status without "true" keeps the old balance text and only shows the snackbar
                // message.
                val coordinatorLayout = root.findViewById<RelativeLayout>(R.id.rl_main)
                AppCommonMethods.onSNACK(coordinatorLayout, "Unable to get Wallet Balance")

            }
        }
    }

    /**
     * Stops the slider timer while the fragment is not visible; onResume starts it again. This
     * relies on onCreateView having assigned sliderLayout.
     */
    override fun onStop() {
        sliderLayout!!.stopAutoCycle()
        super.onStop()
    }

    /**
     * These slider-click and page-change callbacks exist only to satisfy the listener interfaces
     * and do nothing.
     */
    override fun onSliderClick(slider: BaseSliderView?) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onResume() {
        super.onResume()
        // The safe call skips starting the timer if sliderLayout has not been assigned.
        sliderLayout?.startAutoCycle()
        // The user is re-read on every resume, so the cus_type checks in the click handlers see
        // the latest saved user. Section visibility set in onCreateView is not recomputed here.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", requireContext()), UserModel::class.java)
    }
}
