package com.sollavo.core.clients;

import com.sollavo.core.models.ClientFeaturesModel;
import com.sollavo.core.utils.Logger;
import com.sollavo.core.utils.SollavoApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The client's data. Its features come from the settings file client_features.json in the assets
 * until others are set.
 */
public class SollavoDataStore {
    private static final String CLIENT_FEATURES_FILE = "client_features.json";
    private static final SollavoDataStore INSTANCE = new SollavoDataStore();
    private ClientFeaturesModel clientFeatures;

    public static SollavoDataStore getInstance() {
        return INSTANCE;
    }

    public ClientFeaturesModel getClientFeatures() {
        if (clientFeatures == null) {
            try (InputStream in = SollavoApplication.getAppContext().getAssets().open(CLIENT_FEATURES_FILE);
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                clientFeatures = new ClientFeaturesModel(new JSONObject(scanner.next()));
            } catch (Exception e) {
                Logger.logE("Cannot read " + CLIENT_FEATURES_FILE, e);
            }
        }
        return clientFeatures;
    }

    /** Replaces the features; null goes back to the settings file. */
    public void setClientFeatures(ClientFeaturesModel features) {
        clientFeatures = features;
    }
}
