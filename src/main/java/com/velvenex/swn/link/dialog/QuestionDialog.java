/*
 * Shows a two-button question dialog without a title bar, with the title, message and button
 * labels given as string resource ids or plain strings. newInstance turns the ids into text
 * through AppUtils.getString and passes it to setContent, which must run before the view is built
 * because onCreateView reads those fields. Each button reports its number, 1 or 2, to the optional
 * listener and then dismisses the dialog.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

public class QuestionDialog extends DialogFragment
{

	/**
	 * Callback that receives 1 for the first button and 2 for the second.
	 */
	public interface ButtonClickListener
	{
		public void onButtonClick(int i);
	}

    private ButtonClickListener listener;
    private String title;
    private String message;
    private String button1Label;
    private String button2Label;

    /**
     * Each resource id is resolved to text here, so the fields hold ready strings when
     * onCreateView runs.
     */
    public static QuestionDialog newInstance(ButtonClickListener listener, int title, int message, int button1Label, int button2Label)
	{
		QuestionDialog f = new QuestionDialog();
        f.setContent( listener, AppUtils.getString(title), AppUtils.getString(message), AppUtils.getString(button1Label), AppUtils.getString(button2Label) );
		return f;
	}

	public void setContent(ButtonClickListener listener, String title, String message, String button1Label, String button2Label)
	{
		this.listener = listener;
        this.title = title;
        this.message = message;
        this.button1Label = button1Label;
        this.button2Label = button2Label;
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A window feature must be requested before content is added, so this comes before
		// inflating the layout.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View root = inflater.inflate(R.layout.dialog_question, null);				
		
		float width = AppUtils.getScreenWidth();
		LinearLayout bg = (LinearLayout)root.findViewById(R.id.material_background);		
        // The card is 85% of the screen width; for example, 1080 px gives (int)(918.0) = 918.
        bg.getLayoutParams().width = (int)(width*0.85);

		((TextView)root.findViewById(R.id.title)).setText(title);
        ((TextView)root.findViewById(R.id.message)).setText(message);

        TextView b1 = ((TextView)root.findViewById(R.id.bouton1));
        b1.setText( button1Label );
        b1.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0)
			{
                // A null listener is allowed, and the dialog still closes.
                if (QuestionDialog.this.listener !=null)
                    QuestionDialog.this.listener.onButtonClick(1);
                QuestionDialog.this.dismiss();
            }
		});
		TextView b2 = ((TextView)root.findViewById(R.id.bouton2));
		b2.setText(button2Label);
		b2.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0)
			{
                if (QuestionDialog.this.listener !=null)
                    QuestionDialog.this.listener.onButtonClick(2);
                QuestionDialog.this.dismiss();
            }
		});
		
		return root;
	}
	

	
}
