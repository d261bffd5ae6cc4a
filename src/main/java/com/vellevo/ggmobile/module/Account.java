/*
 * Holds a user's account data as Gson reads it from JSON. Each field is bound to a JSON key by
 * @SerializedName, and the getters and setters only read and replace the fields. A key missing
 * from the JSON leaves its field null.
 */
package com.vellevo.ggmobile.module;

import com.google.gson.annotations.SerializedName;
import com.vellevo.ggmobile.api.json.ActiveOrderJson;
import com.vellevo.ggmobile.api.json.OrdersJson;

public class Account
{
    @SerializedName("active_order")
    private ActiveOrderJson activeOrder;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("end_of_license")
    private String endOfLicense;

    @SerializedName("orders")
    private OrdersJson[] orders;

    public ActiveOrderJson getActiveOrder()
    {
        return activeOrder;
    }

    public void setActiveOrder(ActiveOrderJson activeOrder)
    {
        this.activeOrder = activeOrder;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEndOfLicense()
    {
        return endOfLicense;
    }

    public void setEndOfLicense(String endOfLicense)
    {
        this.endOfLicense = endOfLicense;
    }

    /**
     * Returns the stored array itself. It is null when the JSON had no "orders" key.
     */
    public OrdersJson[] getOrders()
    {
        return orders;
    }

    public void setOrders(OrdersJson[] orders)
    {
        this.orders = orders;
    }
}
