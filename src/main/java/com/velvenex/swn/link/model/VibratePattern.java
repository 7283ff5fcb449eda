/*
 * Represents a named vibration pattern as a list of numeric step codes, encoded as
 * "name;code,code,...". During playback, start resets the index and playNextStep vibrates or
 * pauses for AppUtils.stepDuration of each code. It then posts itself through a Handler until the
 * steps run out and MyApp.resetVibrationLock is called. playDirect and playOnWatch send the
 * encoded pattern to a connected watch when asked, and otherwise play it on this device.
 * createIcon draws the steps as a coloured ring.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;

import java.util.ArrayList;

public class VibratePattern {
    public ArrayList<String> steps = new ArrayList<>();

    String name = "";
    Vibrator vibrator;
    String encoded;
    String logTag = "ItemVPattern";

    public VibratePattern() {
        name = AppUtils.newPatternName();
    }
    /**
     * Parses "name;code,code,..." and keeps the input as the encoded form. A string with no ';'
     * is a pattern with no steps.
     */
    public VibratePattern(String code) {
        encoded = code;
        String[] pair = code.split(";");
        this.name = pair[0];
        // A trailing ';', as in "name;", splits to one element because String.split drops trailing
        // empty strings, so it also gives no steps.
        String[] notifcode= pair.length > 1 ? pair[1].split(",") : new String[0];
        for (int i = 0; i < notifcode.length; i++) {
            steps.add(notifcode[i]);
        }
    }

    public String getName() {return name;}

    public int size() {
        return steps.size();
    }
    public String last() {
        return (steps.size()==0)?"":steps.get(steps.size()-1);
    }
    public void addStep(String step) {
        steps.add(step);
    }
    public void addSteps(ArrayList<String> stepsList) {
        steps.addAll(stepsList);
    }
    /**
     * The list must be non-empty, or remove(-1) throws IndexOutOfBoundsException.
     */
    public void removeLast() {
        steps.remove(steps.size()-1);
    }


    /**
     * Produces "name;a,b,c". With no steps the result is only the name, which the String
     * constructor reads back as a pattern with no steps.
     */
    public String serialize() {
        // Also stores the result in encoded. Example: name "A" with steps ["3","0","1"] gives
        // "A;3,0,1".
        encoded = name;
        if (steps.size() == 0) { }
        else {
            encoded = name + ";" + steps.get(0);
            for (int i = 1; i < steps.size(); i++) {
                encoded += ("," + steps.get(i));
            }
        }
        return encoded;
    }

    /**
     * Uses the same comma join as serialize without the name prefix. ["3","0","1"] gives "3,0,1",
     * and no steps gives the empty string.
     */
    public String joinSteps() {
        String result = "";
        if (steps.size()==0) {result = "";}
        else { result = steps.get(0);
            for (int i=1; i<steps.size(); i++) {
                result += ","+steps.get(i);
            }
        }
        return result;
    }


    ////lecture impulsion


    int index = 0;
    int delay;
    public Boolean stopped = false;

    public void start() {
        index = 0;
        // delay is the duration of code 0. It is added after each vibration step as a gap before
        // the next step.
        delay = AppUtils.stepDuration(0);
        // With no steps, nothing plays.
        if (steps.size() > 0) {
            playNextStep();
        }
    }

    private void playNextStep() {
        String patternstep = steps.get(index);
        AppUtils.log(logTag, "nextStep patternlist.get(index)", steps.get(index));

        // Each step must be an integer string, or Integer.parseInt throws NumberFormatException.
        int num = Integer.parseInt(patternstep);
        int duration = AppUtils.stepDuration(num);

        // Codes above zero vibrate, and zero or negative codes are silent pauses of their own
        // duration. Example ["2","0","1"]: vibrate for stepDuration(2) and wait
        // stepDuration(2)+stepDuration(0). Then pause for stepDuration(0), then vibrate for
        // stepDuration(1), and the lock is reset.
        if (num > 0) {
            vibrate(duration);
            index = index+1;
            if (index<steps.size()) {
                // new Handler() binds to the calling thread's Looper, so start must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNextStep();
                    }
                }, duration + delay);
            }
            else {
                MyApp.resetVibrationLock();
            }
        }
        else {//pause
            index = index+1;
            if (index<steps.size()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNextStep();
                    }
                }, duration);
            }
            else {
                MyApp.resetVibrationLock();
            }
        }
    }


    //helpers
    public void playDirect(Boolean onWatch) {
        AppUtils.logFlag(logTag, "playVPattern onwatch", onWatch);
        // Sends to the watch only when one is connected and onWatch is true. Otherwise the pattern
        // plays on this device.
        if (AppUtils.isWatchConnected() && onWatch) {
            AppUtils.sendToWatch("playVPatterndirect", this.serialize());
        }
        else {
            this.start();
        }
    }

    /**
     * Same as playDirect, except the watch command is "playVPattern".
     */
    public void playOnWatch(Boolean onWatch) {
        AppUtils.logFlag(logTag, "playVPattern onwatch", onWatch);
        if (AppUtils.isWatchConnected() && onWatch) {
            AppUtils.sendToWatch("playVPattern", this.serialize());
        }
        else {
            this.start();
        }
    }

    public void vibrate(int duration) {
        // The Vibrator is fetched once from the application context and kept for later calls.
        if (vibrator == null) {
            vibrator = (Vibrator) MyApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
    }

    public Bitmap createIcon() {
        int dim = 128;
        Bitmap bmp = Bitmap.createBitmap(dim*2, dim*2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        RectF oval = new RectF(0,0,dim*2,dim*2);

        int numcolors = steps.size();
        // The ring covers 300 degrees and leaves a 60 degree opening. Canvas angles run clockwise
        // from three o'clock, so starting at 30+90=120 puts the opening at the bottom.
        float gap = (360-300)/2f;
        // With no steps, anglestep is infinite, but the loop does not run, so only the white disc
        // is drawn.
        float anglestep = 300f/numcolors;
        float angle = gap + 90;
        float percentageToPaint = 0.85f;
        float anglegap = anglestep-percentageToPaint*anglestep;
        for (int n=0; n<numcolors; n++) {
            p.setColor(AppUtils.stepColor(steps.get(n)));
            if (n==numcolors-1) {
                c.drawArc(oval, n * anglestep + angle, anglestep, true, p);
            }
            else {
                // Each step gets 300/n degrees, and all but the last are painted at 85% so a gap
                // separates them. Example: 4 steps give 75 degree slots starting at 120, 195, 270
                // and 345. The first three are painted 63.75 degrees each, and the last a full 75.
                c.drawArc(oval, n * anglestep + angle, anglestep*percentageToPaint, true, p);
            }
        }

        p.setColor(0xffffffff);
        // The wedges are drawn to the centre. This white disc of radius 89.6 covers their inner
        // part, leaving a ring on the 256 by 256 bitmap.
        c.drawCircle(dim, dim, dim*0.7f, p);
        return bmp;
    }

}
