/*
 * Shows a list of transaction records passed in the launching intent as JSON, with a loading view
 * and a state view for the empty and error cases. onCreate inflates the binding, wires up the
 * list, retry and back button in initViews, then calls loadRecords. loadRecords checks the network
 * and parses the extra into records grouped by map key. It hands them to showRecords, which fills
 * the adapter or shows the empty state, then hides the loading view no sooner than 800 ms after
 * loading began. Any parse or display exception ends in the error state, from which retry runs
 * loadRecords again.
 */
package com.ralbetec.jalnoren.eshop.page.record

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.ralbetec.jalnoren.baseservice.template.BaseActivity
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.databinding.TransactionRecordsBinding
import com.ralbetec.jalnoren.eshop.page.record.adapter.TransactionRecordAdapter
import com.ralbetec.jalnoren.eshop.page.record.bean.TransactionRecord
import com.ralbetec.jalnoren.utils.NetUtil
import com.ralbetec.jalnoren.utils.ToastUtil
import com.superdo.magina.autolayout.util.AutoLayoutUtil

/**
 * 消费看护
 */
class TransactionRecordsActivity : BaseActivity() {

    lateinit var binding: TransactionRecordsBinding

    lateinit var mAdapter: TransactionRecordAdapter<TransactionRecord>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TransactionRecordsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
        // 加载数据
        loadRecords()
    }

    override fun onNotchUpdate(left: Int, top: Int, right: Int, bottom: Int) {
        super.onNotchUpdate(left, top, right, bottom)
        // Moves the back button right by the left inset so it clears a cutout on that side.
        binding.backButton.translationX = left.toFloat()
    }

    override fun registerOrientationEventListener(): Boolean {
        return true
    }

    private fun initViews() {
        // 设置margin
        AutoLayoutUtil.setMargin(binding.recordList, 0f, 40f, 0f, 40f)
        // 设置标题
        if (ShopManager.isInternationalApp()) {
            // initViews runs before loadRecords, so for a PC launch applyBlueTitle later replaces
            // this background.
            binding.titleBar.setBackgroundResource(R.drawable.eshop_shape_title)
        }
        binding.recordList.layoutManager = LinearLayoutManager(this)
        mAdapter = TransactionRecordsAdapter(R.layout.layout_transaction_records)
        binding.recordList.adapter = mAdapter

        // Retry parses the same intent extras again; it does not fetch anything new.
        binding.stateView.setOnRetryListener {
            loadRecords()
        }

        binding.backButton.setOnClickListener {
            finish()
        }
    }

    private fun loadRecords() {
        // With no active network the method stops before reading the extras, so even a valid JSON
        // extra shows the error state until a retry passes this check.
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastShort(R.string.eshop_retry_net)
            binding.loadingView.hide()
            binding.stateView.showError()
            return
        }

        val startTime = System.currentTimeMillis()
        binding.loadingView.show()
        binding.stateView.visibility = View.GONE

        try {
            val json = intent.getStringExtra("json")
            val isFromPc = intent.getBooleanExtra("isFromPc", false)
            val recordList = arrayListOf<TransactionRecord>()
            if (!json.isNullOrBlank()) {
                // The extra must be a JSON object whose keys each map to an array, and each entry
                // becomes one TransactionRecord, so {"a":[...],"b":[...]} gives two. A missing or
                // blank extra leaves the list empty, and malformed JSON throws into the catch
                // below.
                Gson().fromJson<Map<String, MutableList<TransactionRecordInfo>>>(
                    json,
                    TransactionRecordsTypeToken().type
                ).forEach {
                    recordList.add(TransactionRecord(it.key, it.value))
                }
            }

            if (isFromPc) {
                applyBlueTitle()
            }

            showRecords(recordList, startTime)
        } catch (e: Exception) {
            e.printStackTrace()
            binding.loadingView.hide()
            binding.stateView.showError()
        }
    }

    private fun showRecords(
        recordList: List<TransactionRecord>,
        startTime: Long
    ) {
        try {
            if (recordList.isEmpty()) {
                binding.stateView.showEmpty()
            } else {
                mAdapter.setData(recordList)
            }
            // loading动画最少显示800毫秒
            val delayTime = 800 - (System.currentTimeMillis() - startTime)
            binding.loadingView.postDelayed({ binding.loadingView.hide() }, delayTime)
        } catch (e: Exception) {
            e.printStackTrace()
            binding.loadingView.hide()
            binding.stateView.showError()
        }
    }

    /**
     * Exceptions here are swallowed, so a failure keeps the earlier title and still lets
     * showRecords run.
     */
    private fun applyBlueTitle() {
        try {
            binding.titleBar.setBackgroundColor(Color.parseColor("#27B1F1"))
            binding.stateView.reset()
        } catch (e: Exception) {
        }
    }
}
