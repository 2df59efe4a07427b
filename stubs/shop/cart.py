"""Shop server replacement: the cart, the wishlist adds and the checkout up to the placed order. Part of stubs/shop
(see shop.py); its data (shipping and payment methods, the gift-wrap attribute, coupons, gift cards, tax) is
data/checkout.json.

STATE it keeps, by customer id:
  carts[cid], wishlists[cid]  [{Id, ProductId, Quantity, Attributes}]; Attributes is the list of the app's
      attribute control ids, "product_attribute_<productId>_<attributeId>_<mappingId>_<valueId>", as added.
  checkout[cid]  {coupon, giftcard, attributes {attributeId: valueId}, billing, shipping (address ids),
      shippingMethod, paymentMethod (system names)}
  orders[cid]  orders placed by ConfirmOrder, oldest first (orders.py reads them):
      {Id, Date, Status, PaymentStatus, Items, SubTotal, Discount, Shipping, PaymentFee, Tax, GiftCard, Total,
       BillingAddress, ShippingAddress (the address dicts), ShippingMethod, PaymentMethod (display names),
       CheckoutAttributeInfo}; each item {ProductId, Name, Quantity, UnitPrice, Picture, Attributes (text),
       AttributeIds (the cart line's control ids)}; amounts in rupees.
and giftcards {code: balance in rupees}, shared by all customers.
Amounts are kept in rupees and shown in the currency the request asks for."""
import datetime

from shop import STATE, api1, currency, customer, image, load, money, next_id, number, text
from catalog import PRODUCTS

DATA = load("checkout.json")
NOTHING_CHOSEN = ("", "1")   # the app's gift-wrap spinner sends "1"/"1" for its own "No" entry


def lines(kind, cust):
    return STATE.setdefault(kind, {}).setdefault(cust["id"], [])


def choices(cust):
    return STATE.setdefault("checkout", {}).setdefault(cust["id"], {"attributes": {}})


def product_attribute(product, control):
    """The (attribute, value) of the product that a control id names, or None."""
    parts = str(control).split("_")
    if len(parts) != 6 or parts[2] != str(product["Id"]):
        return None
    for attr in product.get("ProductAttributes") or []:
        if str(attr.get("Id")) == parts[4] and str(attr.get("ProductAttributeId")) == parts[3]:
            for value in attr.get("Values") or []:
                if str(value.get("Id")) == parts[5]:
                    return attr, value
    return None


def chosen(product, line):
    """The line's attribute choices as (attribute, value) pairs; a re-ordered line may carry only its text."""
    found = line.get("Attributes") or []
    return [] if isinstance(found, str) else [p for p in (product_attribute(product, c) for c in found) if p]


def attribute_info(product, line):
    if isinstance(line.get("Attributes"), str):
        return line["Attributes"]
    return "<br />".join("%s: %s" % (a["Name"], v["Name"]) for a, v in chosen(product, line))


def unit_price(product, line):
    return product["Price"] + sum(float(v.get("PriceAdjustment") or 0) for a, v in chosen(product, line))


def cart_items(cust, cur):
    items = []
    for line in lines("carts", cust) if cust else []:
        p = PRODUCTS.get(number(line["ProductId"]))
        if p is None:
            continue
        price = unit_price(p, line)
        items.append({"Id": str(line["Id"]), "ProductId": str(p["Id"]), "ProductName": p["Name"],
                      "Quantity": str(line["Quantity"]), "UnitPrice": money(price, cur),
                      "SubTotal": money(price * line["Quantity"], cur), "AttributeInfo": attribute_info(p, line),
                      "Picture": {"ImageUrl": image(p["Picture"])}})
    return items


def find(items, key, wanted):
    for item in items:
        if str(item[key]) == str(wanted):
            return item
    return None


def wrap_choices(cust):
    """The chosen checkout attribute values: [(attribute, value)]."""
    picked = []
    for attr in DATA["checkoutAttributes"]:
        value = find(attr["Values"], "Id", choices(cust)["attributes"].get(str(attr["Id"]), ""))
        if value:
            picked.append((attr, value))
    return picked


def coupon_discount(code, subtotal):
    coupon = find(DATA["coupons"], "Code", code.upper()) if code else None
    if coupon is None or subtotal < coupon.get("MinSubTotal", 0):
        return 0.0
    return min(subtotal, coupon.get("Amount") or round(subtotal * coupon.get("Percent", 0) / 100, 2))


def totals(cust):
    """The order's amounts in rupees, from the cart and the checkout choices."""
    picks = choices(cust)
    items = 0.0
    for line in lines("carts", cust):
        p = PRODUCTS.get(number(line["ProductId"]))
        items += unit_price(p, line) * line["Quantity"] if p else 0
    subtotal = items + sum(v["PriceAdjustment"] for a, v in wrap_choices(cust)) if items else 0.0
    discount = coupon_discount(picks.get("coupon"), subtotal)
    method = find(DATA["shippingMethods"], "SystemName", picks.get("shippingMethod"))
    shipping = (method["Fee"] if method else min(m["Fee"] for m in DATA["shippingMethods"])) if items else 0.0
    payment = find(DATA["paymentMethods"], "SystemName", picks.get("paymentMethod"))
    fee = (payment["Fee"] or 0.0) if payment and items else 0.0
    tax = round((subtotal - discount) * DATA["taxPercent"] / 100, 2)
    before_card = subtotal - discount + shipping + fee + tax
    card = min(before_card, giftcards().get(picks.get("giftcard"), 0.0))
    return {"SubTotal": subtotal, "Discount": discount, "Shipping": shipping, "PaymentFee": fee, "Tax": tax,
            "GiftCard": card, "Total": before_card - card}


def giftcards():
    return STATE.setdefault("giftcards", {c["Code"]: float(c["Amount"]) for c in DATA["giftCards"]})


@api1("CartCount")
def cart_count(body):
    cust = customer(body)
    return "(%d)" % sum(line["Quantity"] for line in lines("carts", cust)) if cust else "(0)"


@api1("DetailAddProductToCart")
def add_to_cart(body):
    cust = customer(body)
    p = PRODUCTS.get(number(text(body, "productId"), -1))
    wishlist = text(body, "shoppingCartTypeId") == "2"
    qty = number(text(body, "quantity"), 0) if text(body, "quantity").isdigit() else 0

    def refuse(message):
        return {"Id": "0", "CustomerId": str(cust["id"]) if cust else "0", "Message": message,
                "Messages": [message], "Success": False}
    if cust is None:
        return refuse("Please log in to add products")
    if p is None:
        return refuse("No product found with the specified ID")
    if qty < 1:
        return refuse("Quantity should be positive")
    controls = [c for c in body.get("attributeControlIds") or [] if product_attribute(p, c)]
    missing = [a["Name"] for a in p.get("ProductAttributes") or [] if a.get("IsRequired")
               and not any(product_attribute(p, c)[0] is a for c in controls)]
    if missing:
        return refuse("Please select " + ", ".join(missing))
    kind = "wishlists" if wishlist else "carts"
    line = None
    for old in lines(kind, cust):
        if str(old["ProductId"]) == str(p["Id"]) and sorted(old.get("Attributes") or []) == sorted(controls):
            line = old
    have = line["Quantity"] if line else 0
    left = p.get("Stock", 0) - have
    if not wishlist and qty > left:
        return refuse("Out of stock" if left <= 0 else
                      "Your quantity exceeds stock on hand. The maximum quantity that can be added is %d." % left)
    if line is None:
        line = {"Id": next_id("cartline"), "ProductId": p["Id"], "Quantity": 0, "Attributes": controls}
        lines(kind, cust).append(line)
    line["Quantity"] = have + qty
    message = "The product has been added to your " + ("wishlist" if wishlist else "shopping cart")
    return {"Id": str(line["Id"]), "CustomerId": str(cust["id"]), "Message": message, "Messages": [message],
            "Success": True}


@api1("Cart")
def cart(body):
    cust = customer(body)
    cur = currency(body, cust)
    attributes = [{"Id": str(a["Id"]), "Name": a["Name"], "IsRequired": a["Required"],
                   "Values": [{"Id": str(v["Id"]), "Name": v["Name"],
                               "PriceAdjustment": money(v["PriceAdjustment"], cur, "+")} for v in a["Values"]]}
                  for a in DATA["checkoutAttributes"]]
    return {"Items": cart_items(cust, cur), "CheckoutAttributes": attributes}


@api1("OrderSummary")
def order_summary(body):
    return cart(body)


@api1("OrderTotal")
def order_total(body):
    cust = customer(body)
    cur = currency(body, cust)
    t = totals(cust) if cust else dict.fromkeys(("SubTotal", "Shipping", "PaymentFee", "Tax", "Total"), 0.0)
    return {"SubTotal": money(t["SubTotal"], cur), "Shipping": money(t["Shipping"], cur),
            "PaymentMethodAdditionalFee": money(t["PaymentFee"], cur), "Tax": money(t["Tax"], cur),
            "OrderTotal": money(t["Total"], cur), "WillEarnRewardPoints": str(int(t["Total"] // 100))}


@api1("UpdateCartWithMultipleItems")
def update_cart(body):
    cust = customer(body)
    warnings = []
    for change in body.get("CartItems") or [] if cust else []:
        line = find(lines("carts", cust), "Id", text(change, "ItemId"))
        p = PRODUCTS.get(number(line["ProductId"])) if line else None
        qty = number(text(change, "Quantity"), -1)
        if p is None or qty < 0:
            continue
        if qty == 0:
            lines("carts", cust).remove(line)
        elif qty > p.get("Stock", 0):
            warnings.append("%s: only %d in stock" % (p["Name"], p.get("Stock", 0)))
        else:
            line["Quantity"] = qty
    return {"Id": "0", "Message": "; ".join(warnings), "Items": cart_items(cust, currency(body, cust))}


@api1("RemoveFromCart")
def remove_from_cart(body):
    cust = customer(body)
    ids = [i.strip() for i in text(body, "itemIds").split(",")]
    gone = [line for line in lines("carts", cust) if str(line["Id"]) in ids] if cust else []
    for line in gone:
        lines("carts", cust).remove(line)
    if not gone:
        return {"Id": text(body, "itemIds"), "Message": "The item is not in your cart"}
    return {"Id": ",".join(str(line["Id"]) for line in gone), "Message": "The item has been removed from your cart"}


@api1("ApplyDiscount")
def apply_discount(body):
    cust = customer(body)
    code = text(body, "discountCouponCode").upper()
    coupon = find(DATA["coupons"], "Code", code)

    def answer(applied, message):
        return {"IsApplied": applied, "CurrentCode": choices(cust).get("coupon", "") if cust else "",
                "Message": message}
    if cust is None or not lines("carts", cust):
        return answer(False, "Your shopping cart is empty")
    if coupon is None:
        return answer(False, "The coupon code isn't valid")
    subtotal = totals(cust)["SubTotal"]
    if subtotal < coupon.get("MinSubTotal", 0):
        return answer(False, "The coupon code needs an order sub-total of at least %s"
                      % money(coupon["MinSubTotal"], currency(body, cust)))
    choices(cust)["coupon"] = code
    return answer(True, "The coupon code was applied: %s off"
                  % money(coupon_discount(code, subtotal), currency(body, cust)))


@api1("ApplyGiftCard")
def apply_gift_card(body):
    cust = customer(body)
    code = text(body, "giftCardCouponCode").upper()
    balance = giftcards().get(code)
    if cust is None or not lines("carts", cust):
        return {"GiftCode": code, "IsApplied": False, "Message": "Your shopping cart is empty"}
    if balance is None:
        return {"GiftCode": code, "IsApplied": False, "Message": "The gift card code isn't valid"}
    if balance <= 0:
        return {"GiftCode": code, "IsApplied": False, "Message": "This gift card has no balance left"}
    choices(cust)["giftcard"] = code
    return {"GiftCode": code, "IsApplied": True,
            "Message": "The gift card was applied; its balance is %s" % money(balance, currency(body, cust))}


def shipping_options(cur, where):
    return [{"Name": m["Name"], "Description": "Delivered to %s in %s working days" % (where, m["Days"]),
             "Fee": money(m["Fee"], cur), "Price": money(m["Fee"], cur),
             "ShippingRateComputationMethodSystemName": m["SystemName"]} for m in DATA["shippingMethods"]]


@api1("EstimateShipping")
def estimate_shipping(body):
    cust = customer(body)
    zip_code = text(body.get("shippingModel") or {}, "zipPostalCode")
    if cust is None or not lines("carts", cust):
        return {"ShippingOptions": [], "Warnings": ["Your shopping cart is empty"]}
    if not (zip_code.isdigit() and len(zip_code) == 6):
        return {"ShippingOptions": [], "Warnings": ["Please enter a 6 digit PIN code"]}
    return {"ShippingOptions": shipping_options(currency(body, cust), zip_code), "Warnings": []}


@api1("SetCheckOutAttribute")
def set_checkout_attribute(body):
    cust = customer(body)
    if cust is None or not lines("carts", cust):
        return {"Message": None, "Warnings": ["Your shopping cart is empty"]}
    picked = {}
    for choice in body.get("checkoutAttributeResponse") or []:
        attr_id, value_id = text(choice, "AttributeId"), text(choice, "AttributeValue")
        attr = find(DATA["checkoutAttributes"], "Id", attr_id)
        if attr and value_id not in NOTHING_CHOSEN and find(attr["Values"], "Id", value_id):
            picked[attr_id] = value_id
    missing = [a["Name"] for a in DATA["checkoutAttributes"] if a["Required"] and str(a["Id"]) not in picked]
    if missing:
        return {"Message": None, "Warnings": ["Please select " + name for name in missing]}
    choices(cust)["attributes"] = picked
    return {"Message": "", "Warnings": []}


def address(cust, address_id):
    return find(STATE.get("addresses", {}).get(cust["id"], []), "Id", address_id) if cust else None


@api1("SelectBillingAddress")
def select_billing_address(body):
    cust = customer(body)
    chosen_address = address(cust, text(body, "addressId"))
    if chosen_address is None:
        return None
    choices(cust)["billing"] = chosen_address["Id"]
    return {"BillingAddressId": str(chosen_address["Id"]), "Message": ""}


@api1("SelectShippingAddress")
def select_shipping_address(body):
    cust = customer(body)
    chosen_address = address(cust, text(body, "addressId"))
    if chosen_address is None:
        return {"ShippingMethods": [], "Warnings": ["Please choose a shipping address"]}
    choices(cust)["shipping"] = chosen_address["Id"]
    return {"ShippingMethods": shipping_options(currency(body, cust), chosen_address["City"]), "Warnings": []}


@api1("SelectShippingMethod")
def select_shipping_method(body):
    cust = customer(body)
    system_name = text(body, "shippingoption").rsplit("___", 1)[-1]
    method = find(DATA["shippingMethods"], "SystemName", system_name)
    if cust is None or method is None:
        return {"PaymentMethods": [], "Warnings": ["Please choose a shipping method"]}
    choices(cust)["shippingMethod"] = method["SystemName"]
    cur = currency(body, cust)
    return {"PaymentMethods": [{"Name": m["Name"], "PaymentMethodSystemName": m["SystemName"],
                                "Fee": money(m["Fee"], cur) if m["Fee"] else None, "LogoUrl": image(m["Logo"])}
                               for m in DATA["paymentMethods"]], "Warnings": []}


@api1("SelectPaymentMethod")
def select_payment_method(body):
    cust = customer(body)
    method = find(DATA["paymentMethods"], "SystemName", text(body, "paymentmethod"))
    if cust is None or not lines("carts", cust):
        return {"Success": False, "Message": "Your shopping cart is empty."}
    if method is None or not choices(cust).get("shippingMethod"):
        return {"Success": False, "Message": "Please select a valid payment method"}
    choices(cust)["paymentMethod"] = method["SystemName"]
    return {"Success": True, "Message": ""}


@api1("ConfirmOrder")
def confirm_order(body):
    cust = customer(body)

    def refuse(message):
        return {"Success": False, "OrderId": "0", "Message": message}
    if cust is None or not lines("carts", cust):
        return refuse("Your shopping cart is empty.")
    picks = choices(cust)
    billing, shipping = address(cust, picks.get("billing")), address(cust, picks.get("shipping"))
    method = find(DATA["shippingMethods"], "SystemName", picks.get("shippingMethod"))
    payment = find(DATA["paymentMethods"], "SystemName", picks.get("paymentMethod"))
    if billing is None:
        return refuse("Please select a billing address.")
    if shipping is None:
        return refuse("Please select a shipping address.")
    if method is None:
        return refuse("Please select a shipping method.")
    if payment is None:
        return refuse("Please select a payment method.")
    for line in lines("carts", cust):
        p = PRODUCTS.get(number(line["ProductId"]))
        if p is None or line["Quantity"] > p.get("Stock", 0):
            return refuse("%s is no longer in stock in that quantity." % (p["Name"] if p else "A product"))
    t = totals(cust)
    items = []
    for line in lines("carts", cust):
        p = PRODUCTS[number(line["ProductId"])]
        p["Stock"] -= line["Quantity"]
        items.append({"ProductId": p["Id"], "Name": p["Name"], "Quantity": line["Quantity"],
                      "UnitPrice": unit_price(p, line), "Picture": p["Picture"],
                      "Attributes": attribute_info(p, line), "AttributeIds": list(line.get("Attributes") or [])})
    if t["GiftCard"]:
        giftcards()[picks["giftcard"]] -= t["GiftCard"]
    order = dict(t, Id=next_id("order"), Date=datetime.date.today().strftime("%d/%m/%Y"), Status="Pending",
                 PaymentStatus="Pending", Items=items, BillingAddress=dict(billing), ShippingAddress=dict(shipping),
                 ShippingMethod=method["Name"], PaymentMethod=payment["Name"],
                 CheckoutAttributeInfo="<br />".join("%s: %s" % (a["Name"], v["Name"]) for a, v in wrap_choices(cust)))
    STATE.setdefault("orders", {}).setdefault(cust["id"], []).append(order)
    lines("carts", cust).clear()
    STATE["checkout"][cust["id"]] = {"attributes": {}}
    return {"Success": True, "OrderId": str(order["Id"]),
            "Message": "Your order has been placed successfully. Order number: %d" % order["Id"]}
