package com.lemon.sz.showpicture;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.prilalor.LemonFood.R;

import java.util.List;

/**
 * Picks the text of a new tag, laid over the whole screen of an activity (not a window): the user
 * types it, or taps one of the offered texts. Confirm with text, or a tapped text, reports it as
 * confirmed; cancel, confirm with an empty field and back report it as not confirmed. Every answer
 * closes the picker.
 */
public class HGTagPickerView extends HGOverlay implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final HGTagPickerViewListener l;
	/**
	 * The adapter and onItemClick both index this list, so it must not change while the picker is
	 * open.
	 */
	private final List<String> tags;
	private final EditText et_tag;
	private final View iv_clear;

	public interface HGTagPickerViewListener {
		void onTagPickerViewClicked(String content, boolean isConfirm);
	}

	private HGTagPickerView(List<String> tags, Activity a, HGTagPickerViewListener l) {
		super(a);
		this.l = l;
		this.tags = tags;
		LayoutInflater.from(a).inflate(R.layout.tag_picker_view, this, true);
		setId(R.id.view_tag_picker_dlg);
		et_tag = (EditText) findViewById(R.id.editText);
		iv_clear = findViewById(R.id.clear);
		iv_clear.setVisibility(View.GONE);
		iv_clear.setOnClickListener(this);
		et_tag.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button shows only while the field holds text.
				iv_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ListView list = (ListView) findViewById(R.id.myList);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, tags));
		list.setOnItemClickListener(this);
		findViewById(R.id.bnConfirm).setOnClickListener(this);
		findViewById(R.id.bnCancel).setOnClickListener(this);
	}

	/** Shows a picker offering the given texts. */
	public static HGTagPickerView showDlg(List<String> tags, Activity a, HGTagPickerViewListener l) {
		HGTagPickerView view = new HGTagPickerView(tags, a, l);
		view.show();
		// Focus is asked for after the picker is attached to the activity.
		view.et_tag.requestFocus();
		return view;
	}

	/** Back closes the picker as not confirmed. */
	public void onBackPressed(Activity a) {
		dismiss();
		// The typed text, trimmed, is still reported, though never as confirmed.
		l.onTagPickerViewClicked(et_tag.getText().toString().trim(), false);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_clear) {
			// Clearing keeps the picker open, hence the early return before dismiss.
			et_tag.setText("");
			return;
		}
		// Trimmed, so a field of spaces counts as empty and confirm then reports not confirmed.
		String content = et_tag.getText().toString().trim();
		dismiss();
		l.onTagPickerViewClicked(content, v.getId() == R.id.bnConfirm && content.length() > 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// A tapped text is reported as it stands in the list, untrimmed.
		l.onTagPickerViewClicked(tags.get(position), true);
	}

	/** Takes every touch, so nothing under the picker reacts while it is open. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
