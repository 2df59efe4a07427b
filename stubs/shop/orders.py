"""Shop server replacement: currencies, the customer's orders (list, detail, re-order, invoice page), ratings,
app suggestions and the payment helper page /CCA/. Part of stubs/shop (see shop.py).

Orders are placed by cart.py into STATE["orders"][cid]; amounts there are in rupees and shown here in the
customer's currency. Payment itself (CCAvenue) is a billing service and is not rebuilt: /CCA/getrsa.aspx hands
out the public key in data/cca-rsa-public.pem, and an order stays unpaid."""
import html
import os
import re
from datetime import date

from shop import HERE, SHOP, STATE, api1, api2, currency, customer, image, money, number, page, text
from addresses import FIELDS
from catalog import PRODUCTS, se_name
from cart import add_to_cart, find

RSA_PUBLIC_KEY = "".join(line.strip() for line in open(os.path.join(HERE, "data", "cca-rsa-public.pem"))
                         if re.fullmatch(r"[A-Za-z0-9+/=]+", line.strip()))


@api1("GetCurrency")
def get_currency(body):
    return {"AvailableCurrencies": [{"Id": str(c["Id"]), "Name": c["Name"], "CurrencySymbol": c["Symbol"]}
                                    for c in SHOP["currencies"]]}


@api1("SetCurrency")
def set_currency(body):
    """The app sends no customerId here (its choice lives in its CurrencyId preference, sent with later requests);
    a request that names a customer saves the choice on that customer."""
    wanted = number(text(body, "currencyId"), None)
    if wanted not in [c["Id"] for c in SHOP["currencies"]]:
        return "Unknown currency"
    cust = customer(body)
    if cust is not None:
        cust["currencyId"] = wanted
    return "Currency updated"


def find_order(cid, order_id):
    return find(STATE.get("orders", {}).get(cid, []), "Id", order_id)


@api1("GetOrder")
def get_order(body):
    cust = customer(body)
    if cust is None:
        return []
    cur = currency(None, cust)
    return [{"OrderId": str(o["Id"]), "OrderStatus": o["Status"], "OrderDate": o["Date"],
             "OrderTotal": money(o["Total"], cur)} for o in reversed(STATE.get("orders", {}).get(cust["id"], []))]


@api1("GetOrderDetail")
def get_order_detail(body):
    cust = customer(body)
    order = find_order(cust["id"], text(body, "orderId")) if cust else None
    if order is None:
        return None
    cur = currency(None, cust)
    items = [{"Id": str(n + 1), "AttributeInfo": item.get("Attributes") or "",
              "Picture": {"ImageUrl": image(item["Picture"])}, "ProductId": str(item["ProductId"]),
              "ProductName": item["Name"], "ProductSeName": se_name(item["Name"]),
              "Quantity": str(item["Quantity"]), "UnitPrice": money(item["UnitPrice"], cur)}
             for n, item in enumerate(order["Items"])]
    return {
        "BillingAddress": {k: order["BillingAddress"].get(k, "") for k in FIELDS},
        "ShippingAddress": order.get("ShippingAddress") or {},
        "CheckoutAttributeInfo": order.get("CheckoutAttributeInfo", ""),
        "OrderDate": order["Date"], "OrderStatus": order["Status"], "OrderItems": items,
        "OrderShipping": money(order["Shipping"], cur), "OrderSubtotal": money(order["SubTotal"], cur),
        "OrderTotal": money(order["Total"], cur),
        "PaymentMethodAdditionalFee": money(order["PaymentFee"], cur) if order.get("PaymentFee") else None,
        "PaymentMethods": order["PaymentMethod"], "PaymentStatus": order["PaymentStatus"],
    }


@api1("ReOrder")
def re_order(body):
    """The order's items go back into the cart through cart.py's own add, so stock and attributes are checked."""
    cust = customer(body)
    order = find_order(cust["id"], text(body, "orderId")) if cust else None
    if order is None:
        return {"Message": "The order was not found"}
    refused = []
    for item in order["Items"]:
        added = add_to_cart({"customerId": str(cust["id"]), "productId": str(item["ProductId"]),
                             "quantity": str(item["Quantity"]), "attributeControlIds": item.get("AttributeIds") or [],
                             "shoppingCartTypeId": "1"})
        if not added["Success"]:
            refused.append("%s: %s" % (item["Name"], added["Message"]))
    if len(refused) == len(order["Items"]):
        return {"Message": "No item could be added to your cart. " + " ".join(refused)}
    return {"Message": " ".join(["The order's items were added to your cart."] + refused)}


def rating(kind, args):
    """ProductRating / VendorRating: {customerId}/{productId}/{storeId}/{title}/{text}/{stars}. A product rating is
    kept as a review of the product (catalog.py's reviews), so it counts in the product's rating."""
    cust = STATE["customers"].get(number(args[0], -1)) if args else None
    p = PRODUCTS.get(number(args[1], -1)) if len(args) > 1 else None
    title, said, stars = (args[3].strip(), args[4].strip(), number(args[5])) if len(args) > 5 else ("", "", 0)
    if cust is None:
        return "Please log in to rate"
    if p is None:
        return "No product found with the specified id"
    if not title or not said or not 1 <= stars <= 5:
        return "Please give a title, a text and 1 to 5 stars"
    name = (cust["firstName"] + " " + cust["lastName"]).strip()
    if kind == "product":
        STATE["reviews"][p["Id"]].append({"Id": p["Id"] * 100 + len(STATE["reviews"][p["Id"]]), "CustomerName": name,
                                          "Title": title, "ReviewText": said, "Rating": stars,
                                          "WrittenOn": date.today().isoformat()})
    else:
        STATE.setdefault("vendorRatings", []).append({"ProductId": p["Id"], "CustomerId": cust["id"], "Title": title,
                                                      "Text": said, "Rating": stars})
    return "Thank you for your %d-star rating of the %s" % (stars, kind)


@api2("ProductRating")
def product_rating(args):
    return {"ProductRatingResult": rating("product", args)}


@api2("VendorRating")
def vendor_rating(args):
    return {"VendorRatingResult": rating("vendor", args)}


@api2("AppSuggestion")
def app_suggestion(args):
    """{emailId}/{message}/{platform}/{versionName}"""
    if len(args) < 2 or not args[1].strip():
        return {"AppSuggestionResult": "Please write a suggestion"}
    STATE.setdefault("suggestions", []).append({"Email": args[0], "Message": args[1], "App": "/".join(args[2:])})
    return {"AppSuggestionResult": "Thank you for your suggestion"}


@page("/CCA/")
def payment_helper(method, path, raw):
    if path.lower().startswith("/cca/getrsa.aspx"):
        return "text/plain; charset=utf-8", RSA_PUBLIC_KEY.encode()
    return "text/html; charset=utf-8", b"<html><body><p>The payment was not made: the order stays unpaid.</p></body></html>"


@page("/en/orderdetails/print/")
def invoice(method, path, raw):
    """The printable invoice of an order, a plain HTML page, in its customer's currency."""
    order_id = path.rstrip("/").rsplit("/", 1)[-1]
    for cid in STATE.get("orders", {}):
        order = find_order(cid, order_id)
        if order is not None:
            break
    else:
        return "text/html; charset=utf-8", b"<html><body><p>Order not found.</p></body></html>"
    cur = currency(None, STATE["customers"].get(cid))

    def cell(value):
        return "<td>%s</td>" % html.escape(str(value))
    bill = order["BillingAddress"]
    lines = ["<html><head><meta charset='utf-8'><title>Order #%s</title></head><body>" % order["Id"],
             "<h1>Order #%s</h1><p>Date: %s<br>Order status: %s<br>Payment: %s (%s)</p>" % tuple(
                 html.escape(str(order[k])) for k in ("Id", "Date", "Status", "PaymentMethod", "PaymentStatus")),
             "<p>Billing address: %s</p>" % html.escape(", ".join(
                 bill.get(k, "") for k in ("FirstName", "LastName", "Address1", "City", "ZipPostalCode"))),
             "<table><tr><th>Product</th><th>Price</th><th>Qty</th><th>Total</th></tr>"]
    lines += ["<tr>%s%s%s%s</tr>" % (cell(i["Name"]), cell(money(i["UnitPrice"], cur)), cell(i["Quantity"]),
                                     cell(money(i["UnitPrice"] * i["Quantity"], cur))) for i in order["Items"]]
    lines += ["</table><table>"] + ["<tr>%s%s</tr>" % (cell(label), cell(money(order.get(key, 0), cur)))
                                    for label, key in (("Sub-total", "SubTotal"), ("Discount", "Discount"),
                                                       ("Shipping", "Shipping"), ("Payment fee", "PaymentFee"),
                                                       ("Tax", "Tax"), ("Gift card", "GiftCard"),
                                                       ("Order total", "Total")) if order.get(key) or key == "Total"]
    return "text/html; charset=utf-8", ("\n".join(lines) + "</table></body></html>").encode("utf-8")
