/*
 * Loads every Campaign from the campaigns.xml asset once, caches the list, and links each scenario
 * listing back to the campaign that holds it.
 */
package com.syrorix.chaosbag.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.syrorix.chaosbag.xml.XStreamFactory;

import java.io.EOFException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class CampaignList {
    private static String CAMPAIGN_FILENAME = "campaigns.xml";

    private List<Campaign> mCampaigns;

    public List<Campaign> getCampaigns(Context c){
        loadCampaigns(c);
        return mCampaigns;
    }

    public synchronized void loadCampaigns(Context context){
        // The list is created before reading, so a load that fails partway keeps what was read and
        // is not retried.
        if(mCampaigns != null) {
            return;
        }
        mCampaigns = new ArrayList<>();

        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(CAMPAIGN_FILENAME);
            ObjectInputStream in = XStreamFactory.getXmlConverter().createObjectInputStream(is);
            try {
                // Objects are read until the stream throws EOFException, which is how the end of
                // the file is detected.
                while (true) {
                    Campaign c = (Campaign)in.readObject();
                    mCampaigns.add(c);
                }
            } catch (EOFException ignored) {
            } finally {
                // Closing the object stream closes the asset stream under it.
                in.close();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Set the campaign for all of its scenario listings
        for(Campaign campaign : mCampaigns){
            for(ScenarioListing listing : campaign.getScenarios()){
                listing.setParentCampaign(campaign);
            }
        }
    }
}
