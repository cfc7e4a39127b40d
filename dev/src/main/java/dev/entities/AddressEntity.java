/*
 * Holds the name, company, user name, e-mail and postal parts of an address as plain text
 * properties. Each is read and written through its own getter and setter, with no checks and no
 * links between fields. Every field starts as null.
 */
package dev.entities;

/**
 * A person's postal address with name, company, user name and e-mail.
 */
public class AddressEntity {
    /**
     * No field is validated, trimmed or normalised here, so any format rule for the e-mail, postal
     * code, state or country belongs to callers.
     */
    private String firstName;
    private String lastName;
    private String line2;
    private String company;
    private String userName;
    private String email;
    /**
     * This field is separate from line2; each keeps only the text it is given.
     */
    private String address;
    private String city;
    private String postalCode;
    private String state;
    /**
     * Stores any text as given; the example sets it to a two-letter code, but nothing here
     * requires that.
     */
    private String country;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getLine2() { return line2; }
    public void setLine2(String line2) { this.line2 = line2; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
