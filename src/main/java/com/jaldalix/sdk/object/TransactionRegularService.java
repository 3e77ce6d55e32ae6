/*
 * Turns a Service into a regular line item carrying an id, price and name. For beautyProServiceId
 * 0 and serviceId 12, the id is 12. toJson sends that id under "beautyProServicesId" whichever
 * source it came from.
 */
package com.jaldalix.sdk.object;

import com.google.gson.JsonObject;

public class TransactionRegularService implements TransactionService {
    public Double price;
    public String name;
    public Integer id;

    public TransactionRegularService(Service service) {
        // prefer the beauty pro service id when it is set and non-zero
        this.id =
            service.getBeautyProServiceId() != null && service.getBeautyProServiceId() != 0 ?
                service.getBeautyProServiceId() : service.getServiceId();
        this.price = service.getPrice();
        this.name = service.getName();
    }

    @Override
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("beautyProServicesId", this.id);
        obj.addProperty("price", this.price);
        obj.addProperty("name", this.name);
        return obj;
    }
}
