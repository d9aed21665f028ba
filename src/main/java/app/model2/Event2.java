/*
 * Carries one event's date range, a label, a street address split into parts and an integer count;
 * only the two dates and the count have getters here.
 */
package app.model2;

import java.util.Date;

public class Event2{
    private Date startDate, endDate;
    private String label, city, street, region, zipCode;
    /**
     * Starts at 0 until setCount is called.
     */
    private int count;
    public void setLabel(String label){this.label = label;}
    public void setCity(String city){this.city = city;}
    public void setZipCode(String zipCode){this.zipCode = zipCode;}
    public void setStreet(String street){this.street = street;}
    public void setRegion(String region){this.region = region;}
    public Date getStartDate(){return startDate;}
    public Date getEndDate(){return endDate;}
    public int getCount(){return count;}

    public void setStartDate(Date startDate){this.startDate = startDate;}
    public void setEndDate(Date endDate){this.endDate = endDate;}
    public void setCount(int count){this.count = count;}
}
