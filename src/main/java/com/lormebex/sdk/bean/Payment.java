/*
 * Describes one payment option that the SDK can show. An integer type code picks a resource id and
 * a title string through two switch lookups by resource name, and the static targetClasses map
 * links a type code to a Class. Options can point to each other through nextPayment and
 * parentPayment. The whole object, links included, is passed between components as a Parcelable.
 * isSupported reports whether a type code can be used, with Google Play decided by a device check
 * instead.
 */
package com.lormebex.sdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;

public class Payment implements Parcelable {

    /**
     * Codes 1 to 4 stand apart from the seven-digit codes below. Every code serves as a switch
     * case in getItemId and getTitle and as a key into targetClasses.
     */
    public final static int CHANNEL_12CALL = 1;

    public final static int CHANNEL_TM = 2;

    public final static int CHANNEL_MOL = 3;
    
    public final static int CHANNEL_ZEST = 4;

    /**
     * Related seven-digit codes share a leading block. For example, CHANNEL_MYCARD 1004001 sits
     * beside MYCARD_MEMBER 1004002 and MYCARD_BILLING 1004003. Of these, only CHANNEL_MYCARD has a
     * getItemId case.
     */
    public final static int CHANNEL_MYCARD = 1004001;

    //会员点数卡
    public final static int MYCARD_MEMBER = 1004002;
    //小额付费卡
    public final static int MYCARD_BILLING = 1004003;

    /**
     * MOL_GLOBAL has its own item_mol_global id but reuses CHANNEL_MOL's title_mol string.
     * MOL_WALLET has a title but no item id, so getItemId returns 0 for it.
     */
    public final static int MOL_GLOBAL = 1005002;

    public final static int MOL_WALLET = 1005001;


    public final static int CHANNEL_PAYPAL = 1002000;

    public final static int CHANNEL_GOOGLE_PLAY = 1003000;


    public final static int CHANNEL_RIXTY = 1005003;


    public final static int CHANNEL_NGAN = 1005005;

    /**
     * Both EASY2PAY codes resolve to the same title_easy2pay string but to different item ids:
     * item_ep_th and item_ep_my.
     */
    public final static int EASY2PAY_TH = 1006000;

    public final static int EASY2PAY_MY = 1007000;

    public final static int INDOMOG_VOUCHER = 1008001;
    public final static int INDOMOG_ACCOUNT = 1008002;

    /**
     * Only CHANNEL_YANDEX has cases in getItemId and getTitle. YANDEX_SECONDARY and
     * YANDEX_TERTIARY fall through both switches and get 0 and an empty title.
     */
    public final static int CHANNEL_YANDEX = 1009001;

    public final static int YANDEX_SECONDARY = 1009002;

    public final static int YANDEX_TERTIARY = 1009003;


	/**
	 * Each of the six VNPT codes has its own item id and title key, following the item_<suffix>
	 * and title_vnpt_<suffix> naming.
	 */
	public static final int VNPT_VNP = 1010001;
    public static final int VNPT_VMS = 1010002;
    public static final int VNPT_FPT = 1010003;
    public static final int VNPT_VTT = 1010004;
    public static final int VNPT_MGC = 1010005;
    public static final int VNPT_ONC = 1010006;

    public static final int CHANNEL_BOA = 1018000;

    public final static int CHANNEL_CODA = 1020000;

    /**
     * CHANNEL_GLOBE falls through to CHANNEL_CODA's case in getTitle and gets title_coda. It keeps
     * its own item_globe id.
     */
    public final static int CHANNEL_GLOBE = 1019000;

    public final static int CHANNEL_CHERRY = 1021000;

    public final static int CHANNEL_UPAY = 1022000;

    /**
     * No SUB_CHANNEL code has a case in either lookup, so each gets id 0 and an empty title.
     */
    public final static int SUB_CHANNEL_1 = 1024001;
    public final static int SUB_CHANNEL_2 = 1024002;
    public final static int SUB_CHANNEL_3 = 1024003;
    public final static int SUB_CHANNEL_4 = 1024004;
    public final static int SUB_CHANNEL_5 = 1024005;

    /**
     * Static map from type code to Class, shared by all instances. getTargetClass and isSupported
     * read it. A type with no entry gives null from getTargetClass and false from isSupported,
     * except CHANNEL_GOOGLE_PLAY.
     */
    private static SparseArray targetClasses = new SparseArray();

    /**
     * Key for both resource lookups and for targetClasses. It is the first value written to a
     * parcel.
     */
    public int type;

    /**
     * The links are written to the parcel after the string fields. Each linked Payment is written
     * in full through its own writeToParcel.
     */
    public Payment nextPayment;

    public Payment parentPayment;

    public String label;

    public String description;

    public String extra;

    public String subtitle;

    public String code;

    /**
     * Casts the raw SparseArray value. Returns null when no class is stored for this type.
     */
    public Class getTargetClass() {
        return (Class) targetClasses.get(type);
    }
    
    /**
     * Returns a resource id found by name through ResourceUtil. For example, CHANNEL_TM (2) looks
     * up item_tm. A type without a case, such as MYCARD_BILLING or INDOMOG_ACCOUNT, leaves id at
     * 0, so 0 means no matching case.
     */
    public int getItemId(Context context) {
    	int id = 0;
    	switch (type) {
    	case Payment.CHANNEL_12CALL:
    		id = ResourceUtil.getId(context, "item_12call");
    		break;
        case Payment.CHANNEL_TM:
        	id = ResourceUtil.getId(context, "item_tm");
    		break;
        case Payment.CHANNEL_GOOGLE_PLAY:
        	id = ResourceUtil.getId(context, "item_gp");
    		break;
		case Payment.CHANNEL_YANDEX:
			id = ResourceUtil.getId(context, "item_yandex");
			break;
    	case Payment.CHANNEL_BOA:
			id = ResourceUtil.getId(context, "item_boa");
			break;
    	case Payment.CHANNEL_NGAN:
    		id = ResourceUtil.getId(context, "item_ngan");
    		break;
        case Payment.MOL_GLOBAL:
            id = ResourceUtil.getId(context, "item_mol_global");
            break;
    	case Payment.CHANNEL_MOL:
    		id = ResourceUtil.getId(context, "item_mol");
    		break;
    	case Payment.CHANNEL_MYCARD:
    		id = ResourceUtil.getId(context, "item_mycard");
    		break;
    		
    		case Payment.CHANNEL_PAYPAL:
    		id = ResourceUtil.getId(context, "item_paypal");
    		break;
            case Payment.CHANNEL_ZEST:
                id = ResourceUtil.getId(context, "item_zest");
                break;
        
        case Payment.CHANNEL_RIXTY:
            id = ResourceUtil.getId(context, "item_rixty");
            break;
        case Payment.EASY2PAY_MY:
            id = ResourceUtil.getId(context, "item_ep_my");
            break;
        case Payment.EASY2PAY_TH:
            id = ResourceUtil.getId(context, "item_ep_th");
            break;
        case Payment.INDOMOG_VOUCHER:
            id = ResourceUtil.getId(context, "item_indomog");
            break;
	    case Payment.VNPT_VNP:
	    	id = ResourceUtil.getId(context, "item_vnp");
	    	break;
	    case Payment.VNPT_VMS:
	    	id = ResourceUtil.getId(context, "item_vms");
	    	break;
	    case Payment.VNPT_FPT:
	    	id = ResourceUtil.getId(context, "item_fpt");
	    	break;
	    case Payment.VNPT_VTT:
	    	id = ResourceUtil.getId(context, "item_vtt");
	    	break;
	    case Payment.VNPT_MGC:
	    	id = ResourceUtil.getId(context, "item_mgc");
	    	break;
        case Payment.VNPT_ONC:
            id = ResourceUtil.getId(context,"item_onc");
            break;
        case Payment.CHANNEL_CODA:
            id = ResourceUtil.getId(context,"item_coda");
            break;
	    case Payment.CHANNEL_GLOBE:
	    	id = ResourceUtil.getId(context,"item_globe");
	    	break;
            case Payment.CHANNEL_CHERRY:
                id = ResourceUtil.getId(context,"item_cherry");
                break;
            case Payment.CHANNEL_UPAY:
                id = ResourceUtil.getId(context,"item_upay");
                break;
    	}
    	return id;
    }

    /**
     * Returns a string resource found by name. It starts from an empty string, so an unlisted type
     * such as SUB_CHANNEL_1 gives "" rather than null. Several types share a key; for example,
     * MOL_GLOBAL and CHANNEL_MOL both read title_mol.
     */
    public String getTitle(Context context) {
        String title = "";
        switch (type) {
        case CHANNEL_12CALL:
            title = ResourceUtil.getString(context, "title_12call");
            break;
        case CHANNEL_TM:
            title = ResourceUtil.getString(context, "title_tm");
            break;
        case CHANNEL_MOL:
            title = ResourceUtil.getString(context, "title_mol");
            break;
        case CHANNEL_ZEST:
            title = ResourceUtil.getString(context, "title_zest");
            break;
        case CHANNEL_GOOGLE_PLAY:
            title = ResourceUtil.getString(context, "title_gp");
            break;
        case CHANNEL_PAYPAL:
            title = ResourceUtil.getString(context, "item_paypal");
            break;
        case CHANNEL_MYCARD:
            title = ResourceUtil.getString(context, "title_mycard");
            break;
        case MOL_WALLET:
            title = ResourceUtil.getString(context, "title_mol_wallet");
            break;
        case CHANNEL_RIXTY:
            title = ResourceUtil.getString(context, "title_rixty");
            break;
        case CHANNEL_NGAN:
            title = ResourceUtil.getString(context, "title_ngan");
            break;
        case MOL_GLOBAL:
            title = ResourceUtil.getString(context, "title_mol");
            break;
        case EASY2PAY_MY:
            title = ResourceUtil.getString(context, "title_easy2pay");
            break;
        case EASY2PAY_TH:
            title = ResourceUtil.getString(context, "title_easy2pay");
            break;
        case INDOMOG_VOUCHER:
            title = ResourceUtil.getString(context, "title_indomog_voucher");
            break;
        case MYCARD_BILLING:
            title = ResourceUtil.getString(context, "title_mycard_billing");
            break;
        case MYCARD_MEMBER:
            title = ResourceUtil.getString(context, "title_mycard_member");
            break;

        case INDOMOG_ACCOUNT:
            title = ResourceUtil.getString(context, "title_indomog_account");
            break;
        case CHANNEL_YANDEX:
            title = ResourceUtil.getString(context, "title_yandex");
            break;
		case VNPT_VNP:
          	title = ResourceUtil.getString(context, "title_vnpt_vnp");
          	break;
        case VNPT_VMS:
          	title = ResourceUtil.getString(context, "title_vnpt_vms");
          	break;
        case VNPT_FPT:
          	title = ResourceUtil.getString(context, "title_vnpt_fpt");
          	break;
        case VNPT_VTT:
        	title =ResourceUtil.getString(context, "title_vnpt_vtt");
        	break;
        case VNPT_MGC:
        	title = ResourceUtil.getString(context, "title_vnpt_mgc");
        	break;
        case VNPT_ONC:
        	title = ResourceUtil.getString(context, "title_vnpt_onc");
        	break;
        	
        case CHANNEL_GLOBE:
        case CHANNEL_CODA:
        	title = ResourceUtil.getString(context, "title_coda");
        	break;
        case CHANNEL_BOA:
        	title = ResourceUtil.getString(context, "title_boa");
        	break;
        case CHANNEL_CHERRY:
            title = ResourceUtil.getString(context, "title_cherry");
            break;
        case CHANNEL_UPAY:
            title = ResourceUtil.getString(context, "title_12call");
            break;
        }
        return title;
    }

    /**
     * For CHANNEL_GOOGLE_PLAY only the device check counts, and targetClasses is ignored. Any
     * other type is supported exactly when targetClasses holds its key. indexOfKey returns a
     * negative number when the key is absent.
     */
    public static boolean isSupported(Context context, int type) {
        if (type == Payment.CHANNEL_GOOGLE_PLAY) {
            return DeviceUtil.isGooglePlayAvailable(context);
        }
        if (targetClasses.indexOfKey(type) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel layout. readFromParcel reads type, the five strings, then
     * nextPayment and parentPayment in the same order, so any change must be made on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeString(extra);
        dest.writeString(subtitle);
        dest.writeString(code);
        // A null link is allowed: writeParcelable records a null marker, and readParcelable
        // returns null for it.
        dest.writeParcelable(nextPayment, 0);
        dest.writeParcelable(parentPayment, 0);
    }

    /**
     * Raw-typed creator. createFromParcel and newArray delegate to the typed helpers
     * readFromParcel and createPaymentArray.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Payment readFromParcel(Parcel source) {
            Payment p = new Payment();
            p.type = source.readInt();
            p.label = source.readString();
            p.description = source.readString();
            p.extra = source.readString();
            p.subtitle = source.readString();
            p.code = source.readString();
            // getClass() here is the anonymous Creator class. Its class loader is used to load the
            // Payment class of the nested links.
            p.nextPayment = source.readParcelable(getClass().getClassLoader());
            p.parentPayment = source.readParcelable(getClass().getClassLoader());
            return p;
        }

        public Payment[] createPaymentArray(int size) {
            return new Payment[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createPaymentArray(size);
        }
    };
}
