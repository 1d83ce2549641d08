/*
 * Connects the in-app billing service to native code and tracks which products the player owns.
 * Products are identified by their index in CATALOG: getProductID maps a SKU to that index, and
 * buyProduct and isProductOwned take it back. onCreate must run first, because it creates the
 * handler, observer, service and purchase database, registers the observer and asks whether
 * billing is supported. When support is confirmed, restoreDatabase restores past transactions
 * once, guarded by a stored preference flag. onStart loads owned SKUs from the database on a
 * worker thread and merges them into mOwnedItems on the handler's thread, while the observer turns
 * purchase callbacks into nativeOnPurchaseResponse calls.
 */
package com.telralix.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingManager
{
    private static final String TAG                 = "BillingManager";
    private static final String DB_INITIALIZED      = "db_initialized";
    /**
     * Created lazily by instance(); isBillingSupported and buyProduct read this field directly
     * rather than through instance().
     */
    private static BillingManager mInstance         = null;

    private Activity mActivity;
    /**
     * SKUs known to be owned, filled from the purchase database by doInitializeOwnedItems and by
     * PURCHASED callbacks; isProductOwned reads it.
     */
    private Set<String> mOwnedItems                 = new HashSet<String>();
    private String mPayloadContents                 = null;
    private PurchaseDatabase mPurchaseDatabase;
    private BillingPurchaseObserver mPurchaseObserver;
    private BillingService mBillingService;
    private Handler mHandler;
    private boolean mIsBillingSupported;

    public static BillingManager instance()
    {
        if (mInstance == null)
        {
            mInstance = new BillingManager();
        }
        return mInstance;
    }
    
    /**
     * Linear scan that returns the SKU's position in CATALOG, which is the product ID used
     * everywhere else; for example "tp.gold30" gives 1 and an unknown SKU gives -1, which callers
     * pass on to native code unchanged.
     */
    public int getProductID(String sku)
    {
        int index;
        for (index = 0; index < CATALOG.length; ++index)
        {
            if (CATALOG[index].sku.equals(sku))
                return index;
        }
        return -1;
    }

    private static class CatalogEntry 
    {
        public String sku;
        public int nameId;
        public Managed managed;
        
        public CatalogEntry(String sku, int nameId, Managed managed) 
        {
            this.sku = sku;
            this.nameId = nameId;
            this.managed = managed;
        }
    }
    
    /**
     * Array position is the product ID, so reordering or inserting entries changes the IDs that
     * native code sends and receives; nameId currently equals the position.
     */
    private static final CatalogEntry[] CATALOG = new CatalogEntry[] 
	{
		new CatalogEntry("tp.gold10", 0, Managed.UNMANAGED),
		new CatalogEntry("tp.gold30", 1, Managed.UNMANAGED),
		new CatalogEntry("tp.gold63", 2, Managed.UNMANAGED),
		new CatalogEntry("tp.gold128",3, Managed.UNMANAGED),
		new CatalogEntry("tp.gold275",4, Managed.UNMANAGED),
		new CatalogEntry("tp.gold580", 5, Managed.UNMANAGED),
		new CatalogEntry("tp.gold1240", 6, Managed.UNMANAGED),
        new CatalogEntry("android.test.purchased", 7, Managed.UNMANAGED),
        new CatalogEntry("android.test.canceled", 8, Managed.UNMANAGED),
        new CatalogEntry("android.test.refunded", 9, Managed.UNMANAGED),
        new CatalogEntry("android.test.item_unavailable", 10, Managed.UNMANAGED)
		
	};
    private enum Managed { MANAGED, UNMANAGED }

    private class BillingPurchaseObserver extends PurchaseObserver 
    {
        public BillingPurchaseObserver(Handler handler) 
        {
            super(mActivity, handler);
        }

        /**
         * A restore is requested only when billing is supported, and the flag is stored only after
         * that request is made.
         */
        @Override
        public void onBillingSupported(boolean supported)
        {
            Log.i(TAG, "supported: " + supported);
            if (supported)
            {
                restoreDatabase();
            }
            mIsBillingSupported = supported;
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) 
        {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            int id = getProductID(itemId);
            
            if (purchaseState == Consts.PurchaseState.PURCHASED)
            {
            	// Only catalog indexes 3 and 4 ("tp.gold128" and "tp.gold275") are recorded as
            	// owned; every other purchased item is still reported to native code as a success.
            	if (id == 3 || id == 4)
            		mOwnedItems.add(itemId);

                nativeOnPurchaseResponse(id, true); 
            }
            else
            {
            	nativeOnPurchaseResponse(id, false); 
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
        {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            int id = getProductID(request.mProductId);
            
            // RESULT_OK only means the request reached the server, so native code hears nothing
            // yet and the final result comes later through onPurchaseStateChange; every other code
            // reports failure at once.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                Log.i(TAG, "purchase was successfully sent to server");
            } 
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
            {
                Log.i(TAG, "user canceled purchase");
                nativeOnPurchaseResponse(id, false); 
            }
            else
            {
                Log.i(TAG, "purchase failed");
                nativeOnPurchaseResponse(id, false); 
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) 
        {
            // The flag is written only on success, so a failed restore is attempted again the next
            // time restoreDatabase runs.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                Log.d(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } 
            else 
            {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
    
    /**
     * The Handler binds to the calling thread's Looper, and later database results are posted back
     * to it; checkBillingSupported's reply arrives in onBillingSupported.
     */
    public void onCreate(Activity activity) 
    {
        mActivity = activity;
        mHandler = new Handler();
        mPurchaseObserver = new BillingPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(activity);

        mPurchaseDatabase = new PurchaseDatabase(activity);
        ResponseHandler.register(mPurchaseObserver);
        checkBillingSupport();
    }
    
    /**
     * Registers the observer again and reloads owned items; this needs onCreate to have set up the
     * observer and the database.
     */
    public void onStart() 
    {
        ResponseHandler.register(mPurchaseObserver);
        initializeOwnedItems();
    }
    
    public void onDestroy() 
    {
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }

    /**
     * Restores transactions only while DB_INITIALIZED is absent or false;
     * onRestoreTransactionsResponse sets it after a successful restore.
     */
    private void restoreDatabase() 
    {
        SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) 
        {
            mBillingService.restoreTransactions();
        }
    }
    
    private void initializeOwnedItems() 
    {
        // Runs the database query off the calling thread.
        new Thread(new Runnable() 
        {
            public void run() 
            {
                doInitializeOwnedItems();
            }
        }).start();
    }

    private void doInitializeOwnedItems() 
    {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // A null cursor leaves mOwnedItems unchanged.
        if (cursor == null) 
        {
            return;
        }

        // Results go into a local set first, so the shared mOwnedItems is changed only on the
        // handler's thread.
        final Set<String> ownedItems = new HashSet<String>();
        try 
        {
            // The "_id" column holds the product SKU; if the column is missing this throws, and
            // the finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) 
            {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } 
        finally 
        {
            cursor.close();
        }

        // Add the owned items from a Runnable posted to the handler's thread.
        mHandler.post(new Runnable() 
        {
            public void run() 
            {
                mOwnedItems.addAll(ownedItems);
            }
        });
    }
    
    public void checkBillingSupport()
    {
        mBillingService.checkBillingSupported();
    }
    
    /**
     * Returns false until the first onBillingSupported reply, and afterwards the most recent
     * reply.
     */
    public static boolean isBillingSupported()
    {
    	return mInstance.mIsBillingSupported;
    }
    
    public static boolean isProductOwned(int productID)
    {
    	// Out-of-range IDs give false; for example 3 looks up "tp.gold128" in mOwnedItems.
    	if (productID < 0 || productID >= CATALOG.length)
            return false;
        
        return instance().mOwnedItems.contains(CATALOG[productID].sku);
    }

    public static void buyProduct(int productID)
    {
    	// Out-of-range IDs are ignored without any native callback, and an exception from
    	// requestPurchase is only printed, so no response reaches native code for that attempt.
    	if (productID < 0 || productID >= CATALOG.length)
    		return;
    	
    	try 
        {
    		mInstance.mBillingService.requestPurchase(CATALOG[productID].sku, null);
        } 
    	catch (Exception e) 
    	{
        	e.printStackTrace();
        }
    }
    
    /**
     * Receives the catalog index, or -1 for an unknown SKU, and whether the purchase succeeded.
     */
    public static native void nativeOnPurchaseResponse(int productID, boolean isSucceeded);
}
