/*
 * Shows a master's slogan as a list header, followed by certificates from getCerQ and then from
 * getCerH. Tapping a certificate opens a photo viewer over all certificate urls, starting at that
 * one. The master comes from the arguments written by newInstance.
 */
package ygdj.o2o.online.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ygdj.o2o.model.Cert;
import ygdj.o2o.model.Master;
import ygdj.o2o.online.PhotoActivity;
import ygdj.o2o.online.R;
import ygdj.o2o.online.adapter.CertAdapter;

public class CertFragment extends BaseFragment {
	Master mMaster; 
	
	/**
	 * The master is kept in the arguments bundle, which outlives a re-created fragment.
	 */
	public static CertFragment newInstance(Master master) {
		CertFragment f = new CertFragment();
		Bundle args = new Bundle();
		args.putSerializable("master", master);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must come from newInstance; without them getArguments() is null and this
		// line throws.
		mMaster = (Master) getArguments().getSerializable("master");
		super.onCreate(savedInstanceState); 
		getActivity().setTitle(R.string.master_cert);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_master_cert, null);
		
		View header = inflater.inflate(R.layout.list_header_cert, null);
		TextView slogan = (TextView) header.findViewById(R.id.master_slogan);
		// An empty or null slogan hides its whole block rather than showing a blank line.
		if (TextUtils.isEmpty(mMaster.getSlogan())) {
			header.findViewById(R.id.master_slogan_block).setVisibility(View.GONE);
		} else {
			header.findViewById(R.id.master_slogan_block).setVisibility(View.VISIBLE);
			slogan.setText(mMaster.getSlogan());
		}
		
		ListView listView = (ListView) v.findViewById(R.id.master_certs);
		listView.addHeaderView(header);
		final Cert[] certQ = mMaster.getCerQ();
		final Cert[] certH = mMaster.getCerH();
		// With neither array, the whole list is hidden, header included.
		if (certH == null && certQ == null) {
			listView.setVisibility(View.GONE);
		} else {
			int lq = (certQ == null) ? 0 : certQ.length;
			int lh = (certH == null) ? 0 : certH.length;
			// For example, 2 getCerQ and 3 getCerH certificates give a 5-entry array with the
			// getCerH entries starting at offset 2.
			Cert[] certs = new Cert[lq + lh];
			int offset = 0;
			if (certQ != null) {
				System.arraycopy(certQ, 0, certs, 0,      certQ.length);
				offset = certQ.length;
			}
			if (certH != null)
				System.arraycopy(certH, 0, certs, offset, certH.length);
			
			// Urls are in the same order as certs, so the position minus the header indexes both.
			final ArrayList<String> urls = new ArrayList<String>();
			for(Cert cert : certs) {
				urls.add(cert.getUrl());
			}
			
			// The adapter receives the merged array and the count of getCerQ entries as offset.
			listView.setAdapter(new CertAdapter(getActivity(), certs, offset));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Subtract one for the header row, which is not a photo.
					if (position > 0) PhotoActivity.invoke(getActivity(), urls, position - 1);
				}
			});
		}
		return v;
	}

	@Override
	public void initMenu() {
		getMenuBar().setVisibility(View.GONE);
	}
}
