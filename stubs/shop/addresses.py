"""Shop server replacement: the customer's address book, STATE["addresses"][cid], one list in the order the
addresses were added (the app's edit screens find an address by its position in GetBillingAddress's list).
Part of stubs/shop (see shop.py)."""
from shop import STATE, api1, customer, next_id, text

# The app's address forms always send CountryId 42 and StateProvinceId 82 (its state spinner is never sent).
COUNTRIES = {"42": "India"}
STATES = {"82": "Gujarat"}
FIELDS = ("FirstName", "LastName", "Email", "CountryId", "StateProvinceId", "City", "Address1", "Address2",
          "ZipPostalCode", "PhoneNumber")
REQUIRED = ("FirstName", "LastName", "Email", "City", "Address1", "ZipPostalCode", "PhoneNumber")


def book(cust):
    return STATE.setdefault("addresses", {}).setdefault(cust["id"], [])


def view(address):
    """An address as GetBillingAddress lists it: all 11 keys, in this order, never null."""
    return {"Id": str(address["Id"]), "Address1": address["Address1"], "Address2": address["Address2"],
            "City": address["City"], "Email": address["Email"], "FirstName": address["FirstName"],
            "LastName": address["LastName"], "PhoneNumber": address["PhoneNumber"],
            "ZipPostalCode": address["ZipPostalCode"],
            "CountryName": COUNTRIES.get(address["CountryId"], ""),
            "StateProvinceName": STATES.get(address["StateProvinceId"], "")}


def form(values):
    """The address fields of a request, or the message that says what is missing."""
    values = values if isinstance(values, dict) else {}
    address = {key: text(values, key) for key in FIELDS}
    missing = [key for key in REQUIRED if not address[key]]
    return address, ("Required: " + ", ".join(missing)) if missing else None


def add(body, values):
    cust = customer(body)
    if cust is None:
        return None, "Customer not found"
    address, error = form(values)
    if error:
        return None, error
    address["Id"] = next_id("address")
    book(cust).append(address)
    return address, "The new address has been added successfully."


def find(body):
    cust = customer(body)
    for address in book(cust) if cust else []:
        if str(address["Id"]) == text(body, "addressId"):
            return cust, address
    return cust, None


@api1("GetBillingAddress")
def get_billing_address(body):
    cust = customer(body)
    return {"ExistingAddresses": [view(a) for a in book(cust)] if cust else []}


@api1("AddNewBillingAddress")
def add_new_billing_address(body):
    address, message = add(body, (body.get("billingAdddresResponse") or {}).get("NewAddress"))
    return {"Id": str(address["Id"]) if address else "0", "Message": message}


@api1("AddNewShippingAddress")
def add_new_shipping_address(body):
    address, message = add(body, (body.get("shippingAddressResponse") or {}).get("NewAddress"))
    return {"Id": str(address["Id"]) if address else "0", "Message": message}


@api1("AddAddress")
def add_address(body):
    return add(body, body.get("addressResponse"))[1]


@api1("UpdateAddress")
def update_address(body):
    cust, address = find(body)
    if address is None:
        return "Address not found"
    values, error = form(body.get("addressResponse"))
    if error:
        return error
    address.update(values)
    return "The address has been updated successfully."


@api1("DeleteAddress")
def delete_address(body):
    cust, address = find(body)
    if address is None:
        return "Address not found"
    book(cust).remove(address)
    return "The address has been deleted successfully."
