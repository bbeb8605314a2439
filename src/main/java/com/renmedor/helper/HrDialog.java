/*
 * Builds a payment-choice dialog with two image buttons, a title, a message and two action
 * buttons. Builder collects the texts and listeners, and create inflates the hrdialog layout into
 * a HrDialog with the HrDialog style. Tapping an image button sets selectValue to 1 or 2 and dims
 * the other one. The choice is kept in the Builder, not the dialog, so the caller reads it through
 * GetSelectValue on the same Builder instance.
 */
package com.renmedor.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmedor.jianli.R;

/**
 * 支付方式选择对话框：银联(银行卡)或支付宝，BuyOnline 用 Builder 生成。
 */
public class HrDialog extends Dialog {

	public HrDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns this, so the calls can be chained before create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		// 1 为银行卡(默认)，2 为支付宝
		private Integer selectValue = 1;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns the last choice made in any dialog this Builder created, or 1 if none was made.
		 */
		public Integer GetSelectValue() {
			return selectValue;
		}

		/**
		 * Every call makes a new dialog but shares selectValue, so a later dialog opens with the
		 * previous choice marked.
		 */
		public HrDialog create() {
			final HrDialog dialog = new HrDialog(context, R.style.HrDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.hrdialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			final ImageButton ylpay = (ImageButton) layout.findViewById(R.id.btn_ylpay);
			final ImageButton alipay = (ImageButton) layout.findViewById(R.id.btn_alipay);
			View.OnClickListener choose = new View.OnClickListener() {
				public void onClick(View v) {
					// Any click that is not on alipay, which can only be ylpay here, selects 1.
					selectValue = (v == alipay) ? 2 : 1;
					showSelect(ylpay, alipay);
				}
			};
			ylpay.setOnClickListener(choose);
			alipay.setOnClickListener(choose);
			// Run once before showing, so the first look already matches selectValue.
			showSelect(ylpay, alipay);
			Button positive = (Button) layout.findViewById(R.id.positiveButton);
			positive.setText(positiveButtonText);
			positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When a listener is set, the dialog stays open unless that listener dismisses
					// it; without one, the button only closes it.
					if (positiveButtonClickListener != null)
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					else
						dialog.dismiss();
				}
			});
			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			negative.setText(negativeButtonText);
			negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (negativeButtonClickListener != null)
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					else
						dialog.dismiss();
				}
			});
			return dialog;
		}

		// 选中的一项不透明，另一项半透明
		private void showSelect(ImageButton ylpay, ImageButton alipay) {
			boolean ali = selectValue == 2;
			alipay.setSelected(ali);
			// With selectValue 2, alipay is drawn at 1.0 and ylpay at 0.4; with 1, the other way
			// round.
			alipay.setAlpha(ali ? 1.0f : 0.4f);
			ylpay.setSelected(!ali);
			ylpay.setAlpha(ali ? 0.4f : 1.0f);
		}
	}
}
