package com.bh.smartphone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Set;

/**
 * Lists bonded devices first, then keeps discovering until one is picked; picking stores its name
 * and address on the control thread and starts the connect thread.
 */
public class BTDeviceList extends Activity {
	public Typeface fontTitle;
	public appClass appShare = null;
	private ArrayAdapter<String> mBTDeviceName;
	private ArrayAdapter<String> mBTDeviceAddress;
	private BluetoothAdapter mBtAdapter;
	private OnItemClickListener mDeviceClickListener = 
	
	new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int intPosition, long longID) 
		{
			// Discovery is stopped here. Otherwise the finished broadcast would restart it while
			// the connection is being set up.
			mBtAdapter.cancelDiscovery();
			// The name and address adapters are always added to together, so intPosition in the
			// displayed name list gives the same position in the address list.
			appShare.selfBTControlThread.strBTAddress = mBTDeviceAddress.getItem(intPosition);
			appShare.selfBTControlThread.strBTName = mBTDeviceName.getItem(intPosition);
			
			setResult(Activity.RESULT_OK);
			appShare.selfBTControlThread.doStartBTConnectThread(null);
			finish();
		}
	};
	/*----------------------------------------------------------
	 * broadcast receiver
	 ---------------------------------------------------------*/
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) 
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because onCreate has already listed them from
				// getBondedDevices.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				} 
				else 
				{
					String strNewDeviceName = device.getName();
					// A device that reports no name is listed by its address.
					if(strNewDeviceName == null)
					{
						strNewDeviceName = device.getAddress();
					}
					// Skip devices whose name is already listed
					for(int intIndex=0; intIndex<mBTDeviceName.getCount(); intIndex++)
					{
						// Matching is by name only, so a second device with an already listed name
						// never gets an entry.
						if(strNewDeviceName.equals(mBTDeviceName.getItem(intIndex)))
						{
							return;
						}
					}
					
					mBTDeviceName.add(strNewDeviceName);
					mBTDeviceAddress.add(device.getAddress());
				}
			} 
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
			{
				// Discovery restarts each time it finishes, so scanning continues until a device
				// is clicked.
				doDiscovery();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features can only be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.devicelist);
		appShare = (appClass)getApplicationContext();   
		//init layout
		mBTDeviceName = new ArrayAdapter<String>(this, R.layout.device_name);
		mBTDeviceAddress = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView listDevices = (ListView)findViewById(R.id.listDevicesName);
		listDevices.setAdapter(mBTDeviceName);
		listDevices.setOnItemClickListener(mDeviceClickListener);		
		
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(mReceiver, filter);
        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
        // Register for broadcasts when discoverbility has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        this.registerReceiver(mReceiver, filter);
        
        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) 
        {
           for (BluetoothDevice device : pairedDevices) 
           {
        	   mBTDeviceName.add(device.getName());
        	   mBTDeviceAddress.add(device.getAddress());
        	}
        }
    	doDiscovery();
	}
	public void finish()
	{
		// This releases the receiver registered in onCreate; onDestroy does it when the screen is
		// destroyed without finish.
		this.unregisterReceiver(mReceiver);
		super.finish();
	}
	@Override
	protected void onDestroy()
	{
		if(!isFinishing())
		{
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
    private void doDiscovery() 
    {
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(getString(R.string.searching_device));

        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) mBtAdapter.cancelDiscovery();
        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();
    }
}
