"""Shop server replacement: customers (register, log in, their info, password recovery and change) and their
wishlists as WishList1 reads them. Part of stubs/shop (see shop.py)."""
import hashlib

from cart import chosen, unit_price
from catalog import PRODUCTS
from shop import STATE, api1, api2, currency, customer, image, money, next_id, number, text


def digest(password):
    return hashlib.sha256(password.encode("utf-8")).hexdigest()


def by_login(name):
    name = name.strip().lower()
    for cust in STATE["customers"].values():
        if name and name in (cust["email"].lower(), cust["username"].lower()):
            return cust
    return None


@api1("Register")
def register(body):
    email, password = text(body, "emailId"), text(body, "password")
    if "@" not in email or not password:
        return {"IsValidRegistration": False, "Message": "A valid e-mail and a password are required."}
    if by_login(email):
        return {"IsValidRegistration": False, "Message": "The specified email already exists"}
    cid = next_id("customer")
    STATE["customers"][cid] = {
        "id": cid, "email": email, "username": email, "password": digest(password),
        "firstName": text(body, "firstName"), "lastName": text(body, "lastName"),
        "phone": text(body, "phoneNumber"), "city": "", "company": "",
        "newsLetter": text(body, "newsLetter") == "true", "currencyId": 12,
    }
    return {"IsValidRegistration": True, "Message": "Your registration completed"}


@api1("Login")
def login(body):
    cust = by_login(text(body, "userName"))
    if cust is None or cust["password"] != digest(body.get("password") or ""):
        return {"CustomerId": "0", "EmailId": "", "IsValid": False,
                "Message": "Login was unsuccessful. The credentials provided are incorrect"}
    return {"CustomerId": str(cust["id"]), "EmailId": cust["email"], "IsValid": True,
            "Message": "Welcome " + cust["firstName"]}


@api1("Info")
def info(body):
    cust = customer(body)
    if cust is None:
        return None
    return {"CompanyName": cust["company"], "Email": cust["email"], "FirstName": cust["firstName"],
            "LastName": cust["lastName"]}


@api1("PasswordRecovery")
def password_recovery(body):
    cust = by_login(text(body, "email"))
    if cust is None:
        return "Email not found."
    return "Email with instructions has been sent to you."


@api1("ChangePwd")
def change_password(body):
    cust = by_login(text(body, "email"))
    new = body.get("newPassword") or ""
    if cust is None:
        return {"Message": "Email not found."}
    if cust["password"] != digest(body.get("oldPassword") or ""):
        return {"Message": "Old password doesn't match"}
    if len(new) < 6:
        return {"Message": "The new password must have at least 6 characters"}
    cust["password"] = digest(new)
    return {"Message": "Password was changed"}


@api2("GetInfo")
def get_info(args):
    cust = STATE["customers"].get(number(args[0] if args else "", -1))
    if cust is None:
        return {"GetInfoResult": None}
    return {"GetInfoResult": {"City": cust["city"], "CurrencyId": str(cust["currencyId"]),
                              "FirstName": cust["firstName"], "LastName": cust["lastName"],
                              "Phone": cust["phone"], "NewsLetter": "1" if cust["newsLetter"] else "0"}}


@api2("SetInfo")
def set_info(args):
    """SetInfo/<id>/<first name>/<last name>/<newsletter 1|0>/<city>/<phone>"""
    args = (args + [""] * 6)[:6]
    cust = STATE["customers"].get(number(args[0], -1))
    if cust is None:
        return {"SetInfoResult": "Customer not found"}
    first, last, news, city, phone = (a.strip() for a in args[1:])
    if not (first and last and city and phone):
        return {"SetInfoResult": "First name, last name, city and phone are required"}
    cust.update(firstName=first, lastName=last, newsLetter=news == "1", city=city, phone=phone)
    return {"SetInfoResult": "Your info has been updated"}


@api2("GetWishList")
def get_wishlist(args):
    cust = STATE["customers"].get(number(args[0] if args else "", -1))
    cur = currency(None, cust)
    items = []
    for line in STATE.get("wishlists", {}).get(cust["id"], []) if cust else []:
        p = PRODUCTS.get(number(line["ProductId"]))
        if p is None:
            continue
        price = unit_price(p, line)
        # WishList1 reads ProductAttribute (each with only the value chosen) and a UnitPrice without symbol.
        items.append({"Id": str(line["Id"]), "Pictures": [{"ImageUrl": image(p["Picture"])}],
                      "ProductAttribute": [{"Id": str(a["Id"]), "ProductAttributeId": str(a["ProductAttributeId"]),
                                            "ProductId": str(p["Id"]), "Values": [{"Id": str(v["Id"])}]}
                                           for a, v in chosen(p, line)],
                      "productId": str(p["Id"]), "ProductName": p["Name"], "Quantity": str(line["Quantity"]),
                      "UnitPrice": money(price, cur)[len(cur["Symbol"]):],
                      "SubTotal": money(price * line["Quantity"], cur)})
    return {"GetWishListResult": items}


@api1("RemoveFromWishList")
def remove_from_wishlist(body):
    cust = customer(body)
    lines = STATE.get("wishlists", {}).get(cust["id"], []) if cust else []
    ids = [i.strip() for i in text(body, "itemIds").split(",")]
    gone = [line for line in lines if str(line["Id"]) in ids]
    for line in gone:
        lines.remove(line)
    if not gone:
        return {"Id": text(body, "itemIds"), "Message": "The item is not in the wishlist"}
    return {"Id": ",".join(str(line["Id"]) for line in gone), "Message": "The item has been removed from the wishlist"}
