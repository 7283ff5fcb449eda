/*
 * Cuts a long text into numbered parts whose wrapped size fits within a byte limit, and on the
 * receiving side gathers those parts back into the full text. Each part is a PairList tagged
 * "info" with the shared message id, followed by the part index, the part count and the text
 * chunk. sendPart sends one part to the wear side, and getContent joins the chunks in the order
 * the parts were added.
 */
package com.velvenex.swn.link.model;

import com.velvenex.swn.link.store.WearMessage;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;

import java.util.ArrayList;

public class BigMessage {
    ArrayList<PairList> parts = new ArrayList<PairList>() ;
    String messageId ;
    int partCount ;
    int maxSize ;
    String tag = "ItemBigMessage" ;
    public BigMessage (String mess, int msize) {
        messageId = AppUtils.generateId() ;
        maxSize = msize ;
        splitMessage (mess,msize) ;
    }

    /**
     * maxSize keeps the original limit while msize shrinks by a fifth on each retry, for example
     * 1000, 800, 640. Retries continue until every part, measured as serialized WearMessage bytes,
     * is no larger than maxSize. Each call rebuilds parts from scratch.
     */
    private void splitMessage (String mess, int msize) {
        AppUtils.logInt(tag, "splitMessage msize", msize) ;
        ArrayList<String> liste = AppUtils.splitBySize(mess, msize);
        partCount = liste.size() ;
        Boolean ok = true ;
        parts = new ArrayList<PairList>();
        for (int i = 0; i < partCount; i++) {
            PairList pl = new PairList("info",messageId) ;
            pl.addAll(String.valueOf(i), String.valueOf(partCount), liste.get(i)) ;
            AppUtils.logInt(tag, "ItemBigMessage i", i) ;
            AppUtils.logInt(tag, "ItemBigMessage sbox length", pl.toJson().getBytes().length) ;
            WearMessage wm = new WearMessage(MyApp.appContext, "BigMessagePart",pl.toJson()) ;
            AppUtils.logInt(tag, "ItemBigMessage mess length", wm.serialize().getBytes().length) ;
            if (wm.serialize().getBytes().length > maxSize) {
                ok = false ;

            }
            parts.add(pl);
        }
        // A wrapped part is too large: split again with smaller chunks
        if (!ok) {
            splitMessage (mess,(int)(msize*0.8f)) ;
        }
    }

    public void sendPart (int num) {
        AppUtils.logInt(tag, "send i", num) ;
        AppUtils.logString(tag, "send liste.get(i).getData()", parts.get(num).toJson()) ;
        AppUtils.logInt(tag, "send size", parts.get(num).toJson().getBytes().length) ;
        AppUtils.sendToWear("BigMessagePart", parts.get(num).toJson());
    }

    public String getMessageId() {
        return messageId ;
    }
    /**
     * Starts a message from a received part, reading position 0 as the message id and position 2
     * as the part count. parseInt throws NumberFormatException on non-numeric text.
     */
    public BigMessage (PairList p) {
        this.messageId = p.getValueAt(0) ;
        this.partCount = Integer.parseInt(p.getValueAt(2)) ;
        parts.add(p) ;
    }
    public void addPart (PairList p) {
        parts.add(p) ;
    }
    /**
     * Concatenates position 3 of each part in list order. The part index is not checked, so parts
     * must be added in the order 0, 1, 2 and so on.
     */
    public String getContent () {
        String s = "" ;
        for (PairList p : parts) {
            s = s+p.getValueAt(3) ;
        }
        return s ;
    }
}
