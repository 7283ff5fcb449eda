package com.velvenex.swn.link.model;

import android.content.Context;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;

public class SwipeItem
{
	WidgetIcon icon;
    int length, angle, deltaAngle, dx, dy, dxx, dyy;
    // Swipe configuration
    int innerRadius = 15;
    int outerRadius = 65;
    int triggerRadius = 20;
    
    int swipeDistance = 30;
    
    // angle step in degrees
    int rotationStep = 45;
    // Angle tolerance
    int tolerance = 15;

    // Internal state
    private Boolean swipeLatched; // Set once the swipe has passed the hit radius, cleared by setFlags

    String enabled;
    Boolean activeFlag;
    Boolean overrideFlag;

    private String logTag = "ItemSwipe";

    public SwipeItem(WidgetIcon i)
    {
    	// The slot index is the text before the first ':' of the icon reference; a non-numeric
    	// prefix makes setPosition throw NumberFormatException.
    	setPosition(i.getRef().split(":")[0]);
    	enabled = "1";
    	icon = i;
    }

    public SwipeItem(String idx, WidgetIcon i)
    {
    	setPosition(idx);
    	enabled = "1";
    	icon  = i;
    }

    /**
     * Restores an item written by serialize(); every numeric tag must be present and numeric or
     * Integer.parseInt throws. With an empty icon reference the icon stays null, and isIconOn,
     * updateWidgetsPos and launch then need setIcon first.
     */
    public SwipeItem(Context context, String itemStr)
    {
		length = Integer.parseInt(AppUtils.getTagContent(itemStr,"length"));
		angle = Integer.parseInt(AppUtils.getTagContent(itemStr,"angle"));
		dx = Integer.parseInt(AppUtils.getTagContent(itemStr,"dx"));
		dy = Integer.parseInt(AppUtils.getTagContent(itemStr,"dy"));
		dxx = Integer.parseInt(AppUtils.getTagContent(itemStr,"dxx"));
		dyy = Integer.parseInt(AppUtils.getTagContent(itemStr,"dyy"));
		deltaAngle = Integer.parseInt(AppUtils.getTagContent(itemStr,"dangle"));
		enabled = AppUtils.getTagContent(itemStr,"enabled");
		String iconRef = AppUtils.getTagContent(itemStr,"swipeitemicon");
		if (!iconRef.equals("")) {
			icon = new WidgetIcon(context, iconRef, false);
		}
    }

    /**
     * Each value is wrapped in its own ::tag::value::tag:: pair so the parsing constructor can
     * read it back; the icon pair is only written when an icon is set.
     */
    public String serialize()
    {
    	// A null enabled value is stored as "1", so a round trip yields an enabled item.
    	if (enabled == null) {
    		enabled = "1";
		}
        String result = "";
		result = result + "::length::" + String.valueOf(length) + "::length::";
		result = result + "::angle::" + String.valueOf(angle) + "::angle::";
		result = result + "::dx::" + String.valueOf(dx) + "::dx::";
		result = result + "::dy::" + String.valueOf(dy) + "::dy::";
		result = result + "::dxx::" + String.valueOf(dxx) + "::dxx::";
		result = result + "::dyy::" + String.valueOf(dyy) + "::dyy::";
		result = result + "::dangle::" + String.valueOf(deltaAngle) + "::dangle::";
		result = result + "::enabled::" + enabled + "::enabled::";
		if (icon != null) {
			result = result + "::swipeitemicon::" + icon.toStoreString() + "::swipeitemicon::";
		}
    	return result;
    }

    /**
     * Maps the (deltaAngle, length) pair to 1..6 and returns -1 for any other pair. setPosition
     * always resets deltaAngle to 0 and length to 1, so right after it this returns 1.
     */
    public int getSwipeCode()
    {		
		int result = 0;

		if ((getDeltaAngle() == 0) & (getLength() == 1)) {
			result = 1;
		}
		else if ((getDeltaAngle() == 0) & (getLength() == 2)) {
			result = 2;
		}
		else if ((getDeltaAngle() == 2) & (getLength() == 1)) {
			result = 3;
		}
		else if ((getDeltaAngle() == -2) & (getLength() == 1)) {
			result = 4;
		}
		else if ((getDeltaAngle() == 1) & (getLength() == 1)) {
			result = 5;
		}
		else if ((getDeltaAngle() == -1) & (getLength() == 1)) {
			result = 6;
		}
		else {
			result = -1;
		}
		
		return result;
    }
    
    // Get the midpoint of the bit of the circle where this swipe takes place
    public int getMidRadius()
    {
        // With the defaults, (65 - 15) / 2 + 15 = 40.
        int result = 0;
        result = (outerRadius - innerRadius) / 2 + innerRadius;
        return  result;
    }
    
    /**
     * Integer division: deltaAngle ±2 gives ±1 and ±1 gives 0, so only corner slots get a non-zero
     * offset.
     */
    public int getHalfDelta()
    {
		int result = deltaAngle / 2;
		
		// If we're in the top or bottom half, invert angle
		if ((angle == 0) | (angle == 180)) {
			result = -result;
		}
		
		return result;		
    }
    
    public void updateWidgetsPos(int x, int y)
    {
        // Update coordinates

		AppUtils.log(logTag, "updateWidgetsPos x", x);
		AppUtils.log(logTag, "updateWidgetsPos y", y);
    	
    	// Degrees to radians. Below, the angle is negated before cos/sin so that a growing angle
    	// turns counter-clockwise on a y-down screen.
    	float angle2 = (((float)getWidgetAngle() / 180f) * (float)Math.PI);
    	float x2 = 0;
    	float y2 = 0;
		
		AppUtils.log(logTag, "updateWidgetsPos angle2", angle2);

    	// Extra spacing is 5 for side slots and for short non-side slots, and 0 for long ones.
    	int extraSpacing = 0;
    	if (isSide()) {
    		extraSpacing = 5;
        } else {
    		if (isShort()) {
        		extraSpacing = +5;
            }
    	}
    	
    	// Corner icons sit on the mid radius plus 15 (40 + 15 = 55 with defaults), then move
    	// innerRadius further toward the half-way rotation.
    	if (isCorner()) {
    		// Basic position, dead center of midline of long arc
    		x2 = (float)x + (getMidRadius() + 15) * (float)Math.cos(-angle2);
    		y2 = (float)y + (getMidRadius() + 15) * (float)Math.sin(-angle2);

    		// rotate halfway from dead center rotation
    		float halfWayRadians = (float)((((float)this.getWidgetAngle()) + (float)(this.getHalfDelta() * 90)) / 180f) * (float)Math.PI;
    		
    		// This holds for every diagonal slot angle, so corners take the branch that subtracts
    		// the sine term.
    		boolean reverseAngle = (((angle == 135)) | ((angle == 225))) | ((angle == 45)) | ((angle == 315));
    		// Adjust position to account for additional radius of corners
    		if (reverseAngle) {
    			x2 = x2 + (innerRadius * (float)Math.cos(halfWayRadians));
    			y2 = y2 - (innerRadius * (float)Math.sin(halfWayRadians));
        	} else {
        		x2 = x2 + (innerRadius * (float)Math.cos(halfWayRadians));
        		y2 = y2 + (innerRadius * (float) Math.sin(halfWayRadians));
        	}
    	} else {
    		// Determine widget coordinates
    		x2 = (float)x + (((getHitRadius() + 10) + extraSpacing) * (float)Math.cos(-angle2));
    		y2 = (float)y + (((getHitRadius() + 10) + extraSpacing) * (float)Math.sin(-angle2));
    	}
    	
    	// Maps the layout frame to icon coordinates: 100 becomes (100 - 50) * 2 = 100, and 50
    	// becomes 0.
    	x2 = (x2 - 50) * 2;
    	y2 = (y2 - 50) * 2;

		AppUtils.log(logTag, "updateWidgetsPos x2", x2);
		AppUtils.log(logTag, "updateWidgetsPos y2", y2);

    	// Update position of the icon
		icon.setPosition((int)x2, (int)y2);
    }
    
    public WidgetIcon getIcon() {
    	return icon;
    }
    
    public void setIcon(WidgetIcon _icon) {
    	icon = _icon;
    }
    
    /**
     * Requires a non-null icon.
     */
    public Boolean isIconOn() {
    	return icon.isEnabled();
    }
    
    public void setDeltaAngle(int i)
    {
    	deltaAngle = i;
    }
	
	public void setLength(int i)
	{
		length = i;
	}
	
	public int getLength()
	{
		return length;
	}
	
	public int getAngle()
	{
		return angle;
	}
	
	public int getDeltaAngle()
	{
		return deltaAngle;
	}
	
	/**
	 * Subtracts 360 only once, so only 361..720 is folded back.
	 */
	public int getNormalizedAngle()
	{
		int result = angle;
		if (result > 360) {
			result = result - 360;
		}
		return result;
	}
	
	public int getWidgetAngle()
	{
		int result = angle;
		AppUtils.log(logTag,"getWidgetAngle angle",angle);
		AppUtils.log(logTag,"getWidgetAngle getIndex()",getSwipeCode());
		// Side slots turn by 45 degrees per deltaAngle step: angle 270 with deltaAngle 1 gives
		// 315.
		if (isSide()) {
			int adjAngle = rotationStep * deltaAngle;
			result = angle + adjAngle;
		}
		
		// If both operations result in final angle exceeding 360, avoid error later by normalizing to 0-360
		if (result > 360) {
			result = result - 360;
		}
		
		AppUtils.log(logTag,"getWidgetAngle result",result);
		return result;
	}
	
	/**
	 * Every call resets length to 1 and deltaAngle to 0. Slots 1-4 are the axis directions and 5-8
	 * the diagonals. Any other index leaves angle at 0 and keeps the previous dx, dy, dxx and dyy.
	 */
	public void setPosition(String idx)
	{
		int index2 = Integer.parseInt(idx);
        length = 1;
        angle = 0;
        deltaAngle = 0;
    	switch (index2) {
        	case (1):
        		angle = 270;
				dx = 2;
				dy = 3;
				dxx = -1;
				dyy = 0;
        		break;
        	case (2):
        		angle = 180;
				dx = 1;
				dy = 2;
				dxx = -2;
				dyy = -1;
        		break;
        	case (3):
        		angle = 90;
				dx = 2;
				dy = 1;
				dxx = -1;
				dyy = -2;
        		break;
        	case (4):
        		angle = 0;
				dx = 3;
				dy = 2;
				dxx = 0;
				dyy = -1;
        		break;

        	case (5):
        		angle = 225;
				dx = 1;
				dy = 3;
				dxx = -2;
				dyy = 0;
        		break;
        	case (6):
        		angle = 135;
				dx = 1;
				dy = 1;
				dxx = -2;
				dyy = -2;
        		break;
        	case (7):
        		angle = 45;
				dx = 3;
				dy = 1;
				dxx = 0;
				dyy = -2;
        		break;
        	case (8):
        		angle = 315;
				dx = 3;
				dy = 3;
				dxx = 0;
				dyy = 0;
        		break;
    	}
	}

	public Boolean hasSameIndex(SwipeItem item2)
    {
    	return (getSwipeCode() == item2.getSwipeCode());
    }
	
	// Radius beyond which a swipe counts as past this item
	public int getHitRadius()
	{
		int result = 0;
		// Only length 1 uses the inner radius; any other length uses the outer one.
		if (length == 1) { result = innerRadius; } else { result = outerRadius; }
		return result;
	}
	
	public Boolean isShort() {
		return (length == 1);
	}
	
	public Boolean isLong() {
		return (length == 2);
	}
	
	public Boolean isCorner() {
		return Math.abs(getDeltaAngle()) == 2;
	}
	
	public Boolean isSide() {
		return Math.abs(getDeltaAngle()) == 1;
	}
	
	// Difference between the swipe angle and the item's angle, in -180..180 degrees
    public float getSwipeAngle(Context context, float x, float y)
    {
        // Wraps the difference into -180..180: a swipe at 350 against an item at 0 gives -10, not
        // 350.
        float delta = getAngleDegrees(x,y) - getNormalizedAngle();
        //Adjust up or down
        if (delta > 180) { delta -= 360; }
        if (delta < -180) { delta += 360; }
        
        return delta;
    }
    
    // Determine if angle is aligned with item
    public Boolean isAligned(Context context, float x, float y)
    {
        // setFlags must run first: overrideFlag is a Boolean, and unboxing it while null throws.
        Boolean result = false;
        
        // If overriding, always return isAligned = true
        result = (Math.abs(getSwipeAngle(context,x,y)) < tolerance) | overrideFlag;
        
        return result;
    }

    // Determine if the swipe on this item is currently active
    public Boolean updateSwipeState(Context context, float x, float y)
    {
        Boolean result = false;
        // If the icon is off, the swipe can't be active.
        if (isIconOn()) {
        	if ((!isCorner()) & (!isSide())) {
        		// Neither corner nor side: only alignment matters
            	result = isAligned(context,x,y);
        	} else if (isSide()) {
        		// Side slot: active while not aligned until past the radius, then while swiping outward
        		if (!swipeLatched) {
            		result = !isAligned(context,x,y);
            		if (isBeyondRadius(context,x,y)) {
            			swipeLatched = true;
            		}
            	} else {
            		result = isSwipingOutward(context,x,y);
            	}
        	} else {
        		// Corner slot: aligned until past the radius, then aligned or swiping outward
            	if (!swipeLatched) {
            		result = isAligned(context,x,y);
            		if (isBeyondRadius(context,x,y)) {
            			swipeLatched = true;
            		}
            	} else {
            		result = isAligned(context,x,y) | (!isAligned(context,x,y) & isSwipingOutward(context,x,y));
            	}
        	}
        }
        return result;
    }
    
    // True when the swipe angle deviates in the direction of the item's delta angle
    public Boolean isSwipingOutward(Context context, float x, float y)
    {
    	Boolean result = false;
    	// The sign of the product tells whether the deviation is on the item's side. With
    	// deltaAngle 0 the product is 0, so this is never true.
    	result = (getSwipeAngle(context,x,y) * deltaAngle) > 0;
    	return result;
    }

    public Boolean isSwipeComplete(Context context, float x, float y)
    {
        Boolean result = false;
        
        if (isCorner()) {
        	result = isReturning(context,x,y);
        } else if (isSide()) {
        	result = isBeyondRadius(context,x,y) & isSwipingOutward(context,x,y);
        } else {
            // Otherwise the item must be passed and aligned
            result = isBeyondRadius(context,x,y) & isAligned(context,x,y);
        }
        
        return result;
    }
    
    public Boolean isReturning(Context context, float x, float y)
    {
        Boolean result = false;
        // A corner swipe completes only past the radius, out of alignment and bent toward the
        // item's side.
        result = (isBeyondRadius(context,x,y) & !isAligned(context,x,y) & isSwipingOutward(context,x,y));
        return result;
    }
    
    public Boolean isBeyondRadius(Context context, float x, float y)
    {
        Boolean result = false;
        result = getDistance(x,y) > getHitRadius();
        return result;
    }
    
    // Determine if the swipe distance is beyond the hit radius of a short or corner item
    public Boolean isCourtOrCorner(float x, float y)
    {
        Boolean result = false;
        
        result = getDistance(x,y) > getHitRadius() & (isShort() | isCorner());
        
        return result;
    }

    // Determine if the swipe distance is beyond the hit radius of a long item
    public Boolean isLongSwipe(float x, float y)
    {
        Boolean result = false;
        
        result = getDistance(x,y) > getHitRadius() & isLong();
            
        return result;
    }

    public float getDistance(float x, float y)
    {
        // x and y are offsets from the swipe origin, so this is the plain Euclidean length.
        return (float) Math.sqrt(x*x + y*y);
    }

    public void setFlags(Boolean active, Boolean override)
    {
    	activeFlag = active;
    	overrideFlag = override;
    	// Reset swipe lock on item which was just made active
        swipeLatched = false;
    }

    // Get angle in degrees (0-360) using atan2, with the x axis mirrored
    public float getAngleDegrees(float x2, float y2)
    {
        double y = y2;
        double x = x2;
    	// Mirroring x makes a leftward swipe (-1, 0) read as 0 degrees and a rightward one (1, 0)
    	// read as 180. Negative atan2 results are shifted into 0..360.
    	double xx = -x;
    	double yy = y;
    	
    	double result = Math.atan2(yy, xx) * (180/Math.PI);
        if (result < 0) {
        	result = 360 + result;
        }
        return (float)result;    	
}

    public void launch(Context context)
    {
    	
        AppUtils.log(context, logTag, "Launch", getDeltaAngle());

        // With the test preference on, the slot's label is shown instead of running the icon;
        // index -1 shows nothing.
        if (AppUtils.getBooleanPref("testhotspotsenabled", false)) {
			switch (getSwipeCode()) {
	            case (1):
	                AppUtils.showMessage(context, "Court");
	                break;
	            case (2):
	                AppUtils.showMessage(context, "Long");
	                break;
	            case (3):
	                AppUtils.showMessage(context, "Gauche 90");
	                break;
	            case (4):
	                AppUtils.showMessage(context, "Droite 90");
	                break;
	            case (5):
	                AppUtils.showMessage(context, "Gauche");
	                break;
	            case (6):
	                AppUtils.showMessage(context, "Droite");
	                break;
	        }
		} else {
			icon.setParentType("OverlayOneWidgetView");
			icon.runFromTouch();
			// Launch the configuration menu if it's a menu
			if (icon.getDisplayState()) {
				MyApp.setCurrentMenuItem(icon);
				AppUtils.showCurrentMenu();
			}
		}
    }

}
