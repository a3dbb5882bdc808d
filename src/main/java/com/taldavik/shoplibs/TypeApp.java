package com.taldavik.shoplibs;

/**
 * The company's settings: its shop server (MariaDB on this machine), price code, PayPal client and
 * what its screens show.
 */
public class TypeApp {
    public static class TypeCompany {
        public String serverWeb = "localhost";
        public String databaseWeb = "shop";
        public String usernameWeb = "shop";
        public String passwordWeb = "shop-2026";
        public String priceCode = "USD";
        public String paypalClientID = "shop-sandbox";
        public boolean isHidePrice = true;
        public boolean isShowNote = true;
        public boolean isShowPayType = true;
        public int payTypeDef = 0;
        public boolean isPriceWholesale = true;
    }

    public static TypeCompany typeCompany = new TypeCompany();
}
