/*
 * Lists Wi-Fi networks from BaseAdapter's data, showing one SSID per row. Each row shows or hides
 * a no-data view depending on the item count captured when its holder was created. The last row
 * hides its divider. getConnectedNetwork finds the first entry flagged as connected.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemAvailableNetworksBinding
import com.fenrozo.smartwatch.app.model.home.WiFiNetwork

class WiFiNetworkAdapter : BaseAdapter<WiFiNetwork, WiFiNetworkAdapter.WiFiNetworkViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WiFiNetworkViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemAvailableNetworksBinding.inflate(inflater, parent, false)
        // The count is captured once, when the holder is created. The divider check reads
        // adapter.size live at bind time.
        return WiFiNetworkViewHolder(binding, this, size)
    }

    val size: Int
        get() = data.size

    class WiFiNetworkViewHolder(
        val binding: ItemAvailableNetworksBinding,
        private val adapter: WiFiNetworkAdapter,
        val size: Int
    ) : BaseAdapter.BaseViewHolder<WiFiNetwork>(binding.root) {
        override fun bind(item: WiFiNetwork, position: Int) {
            if (size != 0) {
                binding.networkNoData.visibility = View.GONE
                binding.network1Name.text = item.ssid
                // Only the final row hides its divider; with 3 networks, only position 2 hides it.
                if (position == adapter.size - 1) {
                    binding.network1Divider.visibility = View.GONE
                } else {
                    binding.network1Divider.visibility = View.VISIBLE
                }
            } else {
                binding.networkNoData.visibility = View.VISIBLE
            }
        }
    }

    fun getConnectedNetwork(): WiFiNetwork? {
        // Returns the first connected entry, or null if none is connected.
        return data.find { it.isConnected }
    }
}
