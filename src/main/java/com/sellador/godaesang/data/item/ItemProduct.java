/*
 * Holds one shared catalogue of products, split into two lists by type: charge items and partner
 * items. Callers build an XProduct with a type constant and pass it to add. They read the matching
 * list back with get or size, or empty it with clear. Each method routes on the same two type
 * values and only logs a warning for any other value. The lists live in a lazily created
 * singleton, so every caller reads and changes the same data.
 */
package com.sellador.godaesang.data.item;

import com.sellador.godaesang.AppLog;

import java.util.ArrayList;

public class ItemProduct {
    private static final String TAG = ItemProduct.class.getSimpleName();

    /**
     * Created by the first getInstance call and shared by all callers after that.
     */
    private static ItemProduct mInstance = null;

    private ArrayList<XProduct> mArrayXPCharge;      // 충전
    private ArrayList<XProduct> mArrayXPPartner;     // 광고제휴

    private ItemProduct() {
        mArrayXPCharge   = new ArrayList<XProduct>();
        mArrayXPPartner = new ArrayList<XProduct>();
    }

    public static ItemProduct getInstance() {
        if (mInstance == null) mInstance = new ItemProduct();
        return  mInstance;
    }


    /**
     * TYPE
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_CHARGE  = 1;    // 충전
    public static final int TYPE_PARTNER = 2;    // 광고제휴

    /**
     * PRODUCT
     */
    public static class XProduct {
        /**
         * Set once by the constructor; the container reads it only through isType to pick the list
         * that gets the product.
         */
        private int mType;

        // PARTNER
        public ItemImage mItemImage;
        public String mUri;
        public String mName;
        public String mDescription;

        // CHARGE
        public String mPayCode;
        public String mPrice;
        public String mGold;
        public String[] mGoldExtra;

        // COMMON
        public String mOrderId;
        public String mTradeId;
        public String mOrderType;
        public String mLeftDay;

        public XProduct(int type) {
            mType = type;

            mItemImage = null;
            mUri = null;
            mName = null;
            mDescription = null;

            mPayCode = null;
            mPrice = null;
            mGold = null;
            // Seven slots are allocated up front and stay null until a caller fills them.
            mGoldExtra = new String[7];

            mOrderId = null;
            mTradeId = null;
            mOrderType = null;
            mLeftDay = null;
        }

        public boolean isType(int type) {
            return type == mType;
        }

    }

    /**
     * Returns the new size of the list the product joined, so adding a charge product to a list of
     * two returns 3. Null or unknown-type input stores nothing and returns 0.
     */
    public int add(XProduct xproduct) {
        int _ret = 0;
        if (xproduct != null) {
            if (xproduct.isType(TYPE_CHARGE)) {
                mArrayXPCharge.add(xproduct);
                _ret = mArrayXPCharge.size();
            } else if (xproduct.isType(TYPE_PARTNER)) {
                mArrayXPPartner.add(xproduct);
                _ret = mArrayXPPartner.size();
            } else {
                AppLog.w(TAG, "add(...) invalid type");
            }
        }

        return _ret;
    }

    public void clear(int type) {
        if (type == TYPE_CHARGE) {
            mArrayXPCharge.clear();
        } else if (type == TYPE_PARTNER) {
            mArrayXPPartner.clear();
        } else {
            AppLog.w(TAG, "clear(...) invalid type");
        }
    }

    public int size(int type) {
        int _ret = 0;
        if (type == TYPE_CHARGE) {
            _ret = mArrayXPCharge.size();
        } else if (type == TYPE_PARTNER) {
            _ret = mArrayXPPartner.size();
        } else {
            AppLog.w(TAG, "size(" + type + ") invalid type");
        }

        return _ret;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in later size and
     * get calls. Unknown types return null, which callers must check for.
     */
    public ArrayList<XProduct> get(int type) {
        ArrayList<XProduct> _ret = null;
        if (type == TYPE_CHARGE) {
            _ret = mArrayXPCharge;
        } else if (type == TYPE_PARTNER) {
            _ret = mArrayXPPartner;
        } else {
            AppLog.w(TAG, "get(" + type + ") invalid type");
        }

        return _ret;
    }
};
