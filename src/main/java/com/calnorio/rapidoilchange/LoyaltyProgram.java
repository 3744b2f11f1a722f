/*
 * Dialog fragment that shows one vehicle's loyalty program. setLoyaltyVehicle must be called
 * before the view is created. onCreateView inflates the layout, wires the close button and removes
 * the title bar, then calls fillInLoyalty. fillInLoyalty appends each vehicle value to the label
 * text already in the layout, or hides the row when that value is missing. If no vehicle was set,
 * the fragment dismisses itself without filling anything in.
 */
package com.calnorio.rapidoilchange;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoyaltyProgram extends DialogFragment
{
	private static final String TAG = LoyaltyProgram.class.getSimpleName();

	private LinearLayout layout;
	/**
	 * Supplied by setLoyaltyVehicle; fillInLoyalty reads every displayed value from it.
	 */
	private Vehicle vehicle;
	
    private TextView loyaltyProgramName;    
    private TextView loyaltyExpiration;    
    private TextView loyaltyLastReward; 
    private TextView loyaltyNextReward;
    private TextView loyaltyReward;
    private TextView loyaltyPoints;                                                         
    private TextView closeButton;        
            
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View root = inflater.inflate(R.layout.loyalty_dialog_fragment, container);
              
        layout = (LinearLayout)root.findViewById(R.id.loyaltyLinearLayout);
        
        layout.setBackgroundColor(getResources().getColor(R.color.background_color));
        
        loyaltyProgramName = (TextView)root.findViewById(R.id.loyaltyProgramNameTextView);        
        loyaltyExpiration = (TextView)root.findViewById(R.id.loyaltyExpirationTextView);        
        loyaltyPoints = (TextView)root.findViewById(R.id.loyaltyPointsTextView);               
        loyaltyNextReward = (TextView)root.findViewById(R.id.loyaltyNextRewardTextView);
        loyaltyLastReward = (TextView)root.findViewById(R.id.loyaltyLastRewardTextView);                 
        loyaltyReward = (TextView)root.findViewById(R.id.loyaltyRewardTextView);        
                                                                             
        // Button extends TextView, so the TextView field can hold it.
        closeButton= (Button)root.findViewById(R.id.loyaltyCloseButton);
        
        closeButton.setOnClickListener(new View.OnClickListener() 
        {
		    @Override
		    public void onClick(View v) 
		    {
		        // Cancelling also dismisses the dialog.
		        getDialog().cancel();
		    }
	    });    	         
                
        // Must happen before the dialog's content is shown, or the title bar cannot be removed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
        
        // Runs after every view reference is found, since it writes into all of them.
        fillInLoyalty();
        
        return root;
    }  
    
    @Override
    public void onPause()
    {       
    	super.onPause();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();    
    }    
    
	/**
	 * Must be called before the dialog is shown; a null vehicle makes the dialog close at once.
	 */
	public void setLoyaltyVehicle(Vehicle vehicle)
    {
    	this.vehicle = vehicle;
    }                  	             
		  
    private void fillInLoyalty()
    {      
    	int points;
    	int pointsToGo;
    	
    	// With no vehicle there is nothing to show, so the fragment is dismissed before any view
    	// is touched.
    	if (vehicle == null)
    	{
    		setShowsDialog(false);
    		dismiss();
    		return;
    	}
    	  
    	// Stays 0 if the points string is absent or unparseable, so the next-reward value becomes
    	// the full redeem threshold.
    	points = 0;
    	
        loyaltyProgramName.setText(vehicle.getLoyaltyDescription());
        
        if (vehicle.getLoyaltyExpiration() != null && vehicle.getLoyaltyExpiration().length() > 0)
        {
        	// The value is appended after a space to the label text taken from the layout, so the
        	// label and its value share one view.
        	loyaltyExpiration.setText(loyaltyExpiration.getText() + " " + vehicle.getLoyaltyExpiration());
        }
        else
        	loyaltyExpiration.setVisibility(TextView.INVISIBLE);
        
        // Points appear only for vehicles that track points and have a non-empty value.
        if (vehicle.getLoyaltyPoints() != null && vehicle.isTracksPoints() && vehicle.getLoyaltyPoints().length() > 0)
        {
        	try
        	{
        		// Parsed only to compute the points still needed; the raw string is what gets
        		// displayed.
        		points = Integer.parseInt(vehicle.getLoyaltyPoints());
        	}
        	catch(Exception ex)
        	{
        		points = 0;
        		// A bad number is logged and counted as 0, but the raw string is still shown.
        		Log.d(TAG, "Problem parsing points from string", ex);  
        	}
        	
        	loyaltyPoints.setText(loyaltyPoints.getText() + " " + vehicle.getLoyaltyPoints());
        }
        else
        	loyaltyPoints.setVisibility(TextView.INVISIBLE); 
        
        if (vehicle.getLoyaltyPointsToRedeem() != null && vehicle.isTracksPoints() && vehicle.getLoyaltyPointsToRedeem().length() > 0)
        {
        	pointsToGo = 0;
        	
        	try
        	{
        		// Points still needed, e.g. 100 to redeem and 35 held gives 65; if the points
        		// failed to parse, the result is the full 100.
        		pointsToGo = Integer.parseInt(vehicle.getLoyaltyPointsToRedeem()) - points;
        	}
        	catch(Exception ex)
        	{
        		pointsToGo = 0;
        		// On a parse failure the row is hidden, even though its text is still set below
        		// with 0.
        		loyaltyNextReward.setVisibility(TextView.INVISIBLE);
        		Log.d(TAG, "Problem parsing points to redeem from string", ex);
        	}
        	
        	loyaltyNextReward.setText(loyaltyNextReward.getText() + " " + String.valueOf(pointsToGo) + " " + getString(R.string.loyalty_points_text));
        }
        else
        	loyaltyNextReward.setVisibility(TextView.INVISIBLE); 
        
        if (vehicle.getLoyaltyLastRewardDate() != null && vehicle.getLoyaltyLastRewardDate().length() > 0)
        {
        	loyaltyLastReward.setText(loyaltyLastReward.getText() + " " + vehicle.getLoyaltyLastRewardDate());
        }
        else
        	loyaltyLastReward.setVisibility(TextView.INVISIBLE); 
        
        // The reward row follows the same rule: hidden when the value is null or empty.
        if (vehicle.getLoyaltyReward() != null && vehicle.getLoyaltyReward().length() > 0)
        {
        	loyaltyReward.setText(loyaltyReward.getText() + " " + vehicle.getLoyaltyReward());
        }
        else
        	loyaltyReward.setVisibility(TextView.INVISIBLE);  
        
        // Redraws the layout once all rows have been filled or hidden.
        layout.invalidate();
    }            
}
