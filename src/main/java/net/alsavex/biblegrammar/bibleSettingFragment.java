/*
 * Builds a settings screen that lets the user adjust font size and ten colour settings, and send
 * feedback by email. The host Activity must implement OnSettingClicked; onAttach stores it and the
 * Activity, and both must be set before onActivityCreated wires the views. Stored values come from
 * PreferencesUtil and are painted onto five preview text views. The seek bar writes its value
 * itself and reports a scale to the host. The colour buttons write nothing here; they pass their
 * preference key to the host, and the public updateColor repaints a preview for those same keys.
 */
package net.alsavex.biblegrammar;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class bibleSettingFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Set in onAttach and used as the Context for every PreferencesUtil read and write and for the
	 * toast.
	 */
	private Activity mActivity;
	private Button btn_vi, btn_vibg, btn_vsa, btn_vsabg, btn_vsb, btn_vsbbg, btn_vn, btn_vnbg, btn_vm, btn_vmbg;
	private TextView textView, vitext, vsatext, vsbtext, vntext, vmtext;
	private SeekBar seekbar;
	// The container Activity must implement this interface so the frag can
	// deliver messages
	OnSettingClicked _mClickListener;

	/**
	 * Callbacks the container Activity must implement
	 */
	public interface OnSettingClicked {
		/**
		 * Receives 1 or 2, depending on which of the first two setting rows was tapped.
		 */
		public void OnSettingClicked(int setting);
		/**
		 * type is a preference key. value is the font scale as text for "fontsize" and an empty
		 * string for every colour button.
		 */
		public void OnChangeSetting(String type, String value);
	}

	/**
	 * Called when the Activity is attached to Fragment (occurs once)
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;

		// Make sure that container activity implement the callback interface
		try {
			// A host that does not implement the interface fails here, when it attaches, instead
			// of later on the first click.
			_mClickListener = (OnSettingClicked) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSettingClicked");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.setting, container, false);
	}

	/**
	 * getView() is non-null only after onCreateView has returned, so all lookups and listeners are
	 * set up here.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getView().findViewById(R.id.setting_r1).setOnClickListener(this);
		getView().findViewById(R.id.setting_r2).setOnClickListener(this);
		getView().findViewById(R.id.setting_r3).setOnClickListener(this);
		btn_vi = (Button) getView().findViewById(R.id.btn_vi);
		btn_vibg = (Button) getView().findViewById(R.id.btn_vibg);
		btn_vsa = (Button) getView().findViewById(R.id.btn_vsa);
		btn_vsabg = (Button) getView().findViewById(R.id.btn_vsabg);
		btn_vsb = (Button) getView().findViewById(R.id.btn_vsb);
		btn_vsbbg = (Button) getView().findViewById(R.id.btn_vsbbg);
		btn_vn = (Button) getView().findViewById(R.id.btn_vn);
		btn_vnbg = (Button) getView().findViewById(R.id.btn_vnbg);
		btn_vm = (Button) getView().findViewById(R.id.btn_vm);
		btn_vmbg = (Button) getView().findViewById(R.id.btn_vmbg);
		
		vitext = (TextView) getView().findViewById(R.id.vitext);
		vsatext = (TextView) getView().findViewById(R.id.vsatext);
		vsbtext = (TextView) getView().findViewById(R.id.vsbtext);
		vntext = (TextView) getView().findViewById(R.id.vntext);
		vmtext = (TextView) getView().findViewById(R.id.vmtext);
		
		btn_vi.setOnClickListener(this);
		btn_vibg.setOnClickListener(this);
		btn_vsa.setOnClickListener(this);
		btn_vsabg.setOnClickListener(this);
		btn_vsb.setOnClickListener(this);
		btn_vsbbg.setOnClickListener(this);
		btn_vn.setOnClickListener(this);
		btn_vnbg.setOnClickListener(this);
		btn_vm.setOnClickListener(this);
		btn_vmbg.setOnClickListener(this);
		
		textView = (TextView) getView().findViewById(R.id.textSizeLabel);
		// Shows the stored size in the label before the user touches the seek bar.
		updateTextSize();
		
		// Check out the SeekBar to change font size
		seekbar = (SeekBar)getView().findViewById(R.id.seekBar);
		// setProgress runs before the listener is registered, so restoring the saved value writes
		// nothing back and sends nothing to the host.
		seekbar.setProgress(PreferencesUtil.
    			getInt(mActivity, "fontsize", 30));
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, 
					boolean fromUser) {
				// The raw progress is stored, and it is read back on the next line so that the
				// value sent matches the stored one.
				PreferencesUtil.putInt(mActivity, "fontsize", progress);
				
				//back-end communication
				float size = PreferencesUtil.
			    			getInt(mActivity, "fontsize", 30);
				// Maps progress to a scale factor. Progress 0 gives 0.7, 30 (the default) gives
				// 1.0, and 50 gives 1.2.
				float sizePoint = (size + 70) / 100f;
				// The scale is sent as its string form, for example "1.0" at progress 30.
				_mClickListener.OnChangeSetting("fontsize", "" + sizePoint);		
				//front-end UI
				updateTextSize();
			}
		});
		
		updateColor("colorvi");
		updateColor("bgvi");
		updateColor("colorvsa");
		updateColor("bgvsa");
		updateColor("colorvsb");
		updateColor("bgvsb");
		updateColor("colorvn");
		updateColor("bgvn");
		updateColor("colorvm");
		updateColor("bgvm");
		
	}
	
	private void updateTextSize(){
		float size = PreferencesUtil.
			    			getInt(mActivity, "fontsize", 30);
		float sizePoint = (size + 70) / 100f;
		// The 14 base size is scaled and then truncated. At scale 1.2 the size is 16.8, which
		// becomes 16.
		textView.setTextSize((int)(14 * sizePoint));
		// size is a float, so the percentage prints with a decimal, for example 100.0 at progress
		// 30.
		textView.setText("字體大小 " + (size +70) + "%");
	}
	
	/**
	 * Each key selects one preview view and whether its text or background colour changes, falling
	 * back to a fixed default when nothing is stored. An unknown key changes nothing.
	 * Color.parseColor throws IllegalArgumentException on a stored string it cannot parse.
	 */
	public void updateColor(String type){
		if (type.equals("colorvi")) {
			String colorCode = PreferencesUtil.getString(mActivity, "colorvi", "#000000");			
			vitext.setTextColor(Color.parseColor(colorCode));
		}else if (type.equals("bgvi")){
			String colorCode = PreferencesUtil.getString(mActivity, "bgvi", "#ffffff");			
			vitext.setBackgroundColor(Color.parseColor(colorCode));
		}else if (type.equals("colorvsa")){
			String colorCode = PreferencesUtil.getString(mActivity, "colorvsa", "#ff0000");			
			vsatext.setTextColor(Color.parseColor(colorCode));
		}else if (type.equals("bgvsa")){
			String colorCode = PreferencesUtil.getString(mActivity, "bgvsa", "#ffffff");			
			vsatext.setBackgroundColor(Color.parseColor(colorCode));
		}else if (type.equals("colorvsb")){
			String colorCode = PreferencesUtil.getString(mActivity, "colorvsb", "#ffffff");			
			vsbtext.setTextColor(Color.parseColor(colorCode));
		}else if (type.equals("bgvsb")){
			String colorCode = PreferencesUtil.getString(mActivity, "bgvsb", "#ff0000");			
			vsbtext.setBackgroundColor(Color.parseColor(colorCode));
		}else if (type.equals("colorvn")){
			String colorCode = PreferencesUtil.getString(mActivity, "colorvn", "#ffffff");			
			vntext.setTextColor(Color.parseColor(colorCode));
		}else if (type.equals("bgvn")){
			String colorCode = PreferencesUtil.getString(mActivity, "bgvn", "#002060");			
			vntext.setBackgroundColor(Color.parseColor(colorCode));
		}else if (type.equals("colorvm")){
			String colorCode = PreferencesUtil.getString(mActivity, "colorvm", "#ff0000");			
			vmtext.setTextColor(Color.parseColor(colorCode));
		}else if (type.equals("bgvm")){
			String colorCode = PreferencesUtil.getString(mActivity, "bgvm", "#ffff99");			
			vmtext.setBackgroundColor(Color.parseColor(colorCode));
		}
	}

	@Override
	public void onClick(View view) {
		// The first two rows notify the host, the third opens an email composer, and each colour
		// button forwards its own preference key.
		switch (view.getId()) {
		case R.id.setting_r1:
			_mClickListener.OnSettingClicked(1);
			break;
		case R.id.setting_r2:
			_mClickListener.OnSettingClicked(2);
			break;
		case R.id.setting_r3:
			/* 創建Intent對象 */
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.setType("text/plain");

			/* 填充郵件接收方地址 */
			String emailReceiver = "feedback@mail.example";
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { emailReceiver });

			/* 填充郵件主題 */
			String emailTitle = "文法聖經－意見或問題匯報";
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					emailTitle);

			/* 調用系統的郵件系統 */
			try {
				// The chooser lets the user pick a sending app. When no activity can handle the
				// intent, the exception is caught and a short toast is shown instead of crashing.
				startActivity(Intent.createChooser(emailIntent, "請使用電郵匯報給我知道"));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(mActivity, "There is no email client installed.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_vi:
			// The value is left empty because only the key tells the host which preview setting
			// the button belongs to.
			_mClickListener.OnChangeSetting("colorvi", "");
			break;
		case R.id.btn_vibg:
			_mClickListener.OnChangeSetting("bgvi", "");
			break;
		case R.id.btn_vsa:
			_mClickListener.OnChangeSetting("colorvsa", "");
			break;
		case R.id.btn_vsabg:
			_mClickListener.OnChangeSetting("bgvsa", "");
			break;
		case R.id.btn_vsb:
			_mClickListener.OnChangeSetting("colorvsb", "");
			break;
		case R.id.btn_vsbbg:
			_mClickListener.OnChangeSetting("bgvsb", "");
			break;
		case R.id.btn_vn:
			_mClickListener.OnChangeSetting("colorvn", "");
			break;
		case R.id.btn_vnbg:
			_mClickListener.OnChangeSetting("bgvn", "");
			break;
		case R.id.btn_vm:
			_mClickListener.OnChangeSetting("colorvm", "");
			break;
		case R.id.btn_vmbg:
			_mClickListener.OnChangeSetting("bgvm", "");
			break;
		default:
			break;
		}
	}

	
}
