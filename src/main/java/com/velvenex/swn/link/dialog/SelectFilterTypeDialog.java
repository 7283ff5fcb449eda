/*
 * Offers three filter kinds as image buttons and reports the choice to a listener: the apps,
 * contact and textfilter buttons send 0, 1 and 2, and each then closes the dialog. The isInclude
 * flag from the caller decides the heading; when it is false, the title becomes the exclusion
 * text. The flag is written to the saved state, and onCreateView reads it back only when the field
 * is null, so a recreated dialog keeps its heading.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.R;

public class SelectFilterTypeDialog extends DialogFragment
{                  
    private FilterTypeListener listener;    
	private String label1;
	private String label2;
	private int position;
	
	/**
	 * A Boolean object, so null can mean not set yet; in that case onCreateView fills it from the
	 * saved state.
	 */
	Boolean isInclude;
	
	String logTag = "SelectNotifSoundDialog";
	
		
				
	public static SelectFilterTypeDialog newInstance(FilterTypeListener listener, Boolean includeFilter)
	{
		SelectFilterTypeDialog f = new SelectFilterTypeDialog();
		f.setData(listener,includeFilter);
		return f;
	}

	public void setData(FilterTypeListener l, Boolean includeFilter)
	{
		listener = l;
		isInclude = includeFilter;
				
		label1 = label1;
		label2 = label2;
		position = position;        
    }
    	
	
    
	
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Skipped when null, because putBoolean takes a primitive and unboxing null would throw.
		if (isInclude != null)
			outState.putBoolean("isInclude", isInclude);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The flag is restored only when setData did not supply one, as happens after recreation.
		if (isInclude == null && savedInstanceState != null && savedInstanceState.containsKey("isInclude"))
			isInclude = savedInstanceState.getBoolean("isInclude");

		View root=null;
		try
		{
			root = inflater.inflate(R.layout.dialog_selectfiltertype, null);
		}
		catch (OutOfMemoryError e)
		{
			root = inflater.inflate(R.layout.dialog_selectfiltertype, null);
		}
		
		// Include dialogs keep the layout's own title; only exclusions replace it.
		if (!isInclude)
			((TextView)root.findViewById(R.id.title)).setText(R.string.addexclusion);


        // Each listener is checked for null, and the dialog closes whether or not a listener is
        // set.
        ImageView btn1 = (ImageView)root.findViewById(R.id.apps);
        btn1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
                if (listener!=null)
                    listener.onFilterTypeSelected(0);
                dismiss();
			}
		});

        ImageView btn2 = (ImageView)root.findViewById(R.id.contact);
        btn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (listener!=null)
                    listener.onFilterTypeSelected(1);
                dismiss();
            }
        });

        ImageView btn3 = (ImageView)root.findViewById(R.id.textfilter);
        btn3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (listener!=null)
                    listener.onFilterTypeSelected(2);
                dismiss();
            }
        });
		
		
	
		
		return  root;		
	}
	
    public interface FilterTypeListener
	{
        public void onFilterTypeSelected(int i);
    }
		
}
