"""Shop server replacement: the catalog (categories, products, search, filters, reviews, banners). Part of
stubs/shop (see shop.py).

PRODUCTS maps a product id to its record in data/catalog.json; prices there are in rupees. On load each record
gets "ProductAttributes", made from its "Attributes", with the ids the app sends back in attributeControlIds
("product_attribute_<productId>_<ProductAttributeId>_<Id>_<value Id>"): mapping Id = productId*10 + k and
value Id = mapping Id*10 + j (k, j counted from 1); every attribute is required and no value changes the price.
Its part of STATE: reviews[productId] (seeded from the data file; AddProductReview appends) and enquiries
(ContactUsSend appends)."""
import re
from datetime import date
from urllib.parse import unquote

from shop import STATE, api1, api2, currency, customer, image, load, money, number, text

CATALOG = load("catalog.json")
PRODUCTS = {p["Id"]: p for p in CATALOG["products"]}
CATEGORIES = {c["Id"]: c for c in CATALOG["categories"]}
TAGS = {t["Id"]: t for t in CATALOG["tags"]}
MANUFACTURERS = {m["Id"]: m for m in CATALOG["manufacturers"]}
ATTRIBUTES = {a["Name"]: a["Id"] for a in CATALOG["attributes"]}
STATE["reviews"] = {}
STATE["enquiries"] = []

for _p in CATALOG["products"]:
    _p["ProductAttributes"] = [
        {"Id": _p["Id"] * 10 + k, "ProductAttributeId": ATTRIBUTES[a["Name"]], "Name": a["Name"], "IsRequired": True,
         "Values": [{"Id": (_p["Id"] * 10 + k) * 10 + j, "Name": v, "PriceAdjustment": 0.0}
                    for j, v in enumerate(a["Values"], 1)]}
        for k, a in enumerate(_p.get("Attributes", []), 1)]
    STATE["reviews"][_p["Id"]] = [dict(r, Id=i) for i, r in enumerate(_p.get("Reviews", []), _p["Id"] * 100)]


def rating(p):
    """The average of the product's review ratings, as a whole number of stars (0 without reviews)."""
    reviews = STATE["reviews"].get(p["Id"], [])
    return int(sum(r["Rating"] for r in reviews) / len(reviews) + 0.5) if reviews else 0


def overview(p, cur):
    """The product summary that every product list of the app reads."""
    return {
        "Id": p["Id"], "Name": p["Name"], "ShortDescription": p.get("ShortDescription"),
        "DefaultPictureModel": {"ImageUrl": image(p["Picture"])},
        "ProductPrice": {"Price": money(p["Price"], cur),
                         "OldPrice": money(p["OldPrice"], cur) if p.get("OldPrice") else None},
        "ReviewOverviewModel": {"RatingSum": rating(p)},
    }


def in_category(p, cid):
    """Whether the product sits in the category or in one below it."""
    for c in p["CategoryIds"]:
        while c:
            if c == cid:
                return True
            c = CATEGORIES[c]["ParentId"]
    return False


SORTS = {5: (lambda p: p["Name"].lower(), False), 6: (lambda p: p["Name"].lower(), True),
         10: (lambda p: p["Price"], False), 11: (lambda p: p["Price"], True), 15: (lambda p: p["Id"], True)}


def listing(body, products):
    """Products sorted by command.OrderBy (0 position, 5/6 name, 10/11 price, 15 newest) and cut to
    command.PageNumber of command.PageSize; without a command, all of them."""
    command = body.get("command") if isinstance(body.get("command"), dict) else {}
    if number(text(command, "OrderBy"), 0) in SORTS:
        key, reverse = SORTS[number(text(command, "OrderBy"))]
        products = sorted(products, key=key, reverse=reverse)
    if command:
        size = number(text(command, "PageSize"), 48) or 48
        start = (max(number(text(command, "PageNumber"), 1), 1) - 1) * size
        products = products[start:start + size]
    cur = currency(body, customer(body))
    return [overview(p, cur) for p in products]


def se_name(name):
    """The name as the shop's page addresses spell it: "Cotton Kurta" is "cotton-kurta"."""
    return re.sub(r"[^a-z0-9]+", "-", name.lower()).strip("-")


def product(body):
    return PRODUCTS.get(number(text(body, "productId"), -1))


def sold(p):
    """Units sold: the data file's count plus the units in the orders placed here."""
    return p.get("Sold", 0) + sum(number(item.get("Quantity"), 0) for orders in STATE.get("orders", {}).values()
                                  for order in orders for item in order.get("Items", [])
                                  if number(item.get("ProductId"), -1) == p["Id"])


def categories(parent):
    return [{"Id": c["Id"], "Name": c["Name"], "SubCategories": categories(c["Id"])}
            for c in CATALOG["categories"] if c["ParentId"] == parent]


@api1("TopMenu")
def top_menu(body):
    return {"Categories": categories(0)}


@api1("HomePageProducts")
def featured(body):
    return listing(body, [p for p in CATALOG["products"] if p.get("Featured")])


@api1("BestSellers")
def best_sellers(body):
    return listing(body, sorted((p for p in CATALOG["products"] if sold(p)), key=sold, reverse=True))


@api1("RelatedProducts")
def related(body):
    p = product(body)
    return listing(body, [PRODUCTS[i] for i in p["Related"]] if p else [])


@api1("SearchProduct")
def search(body):
    model = body.get("model") if isinstance(body.get("model"), dict) else {}
    words = unquote(text(model, "Q")).lower().split()
    found = []
    if len(" ".join(words)) >= 3:
        for p in CATALOG["products"]:
            seen = " ".join([p["Name"], p.get("ShortDescription") or "", MANUFACTURERS[p["ManufacturerId"]]["Name"]]
                            + [TAGS[t]["Name"] for t in p["TagIds"]]).lower()
            if all(w in seen for w in words):
                found.append(p)
    return {"Products": listing(body, found)}


@api1("GetProductByCategory")
def by_category(body):
    cid = number(text(body, "categoryId"), -1)
    return {"Products": listing(body, [p for p in CATALOG["products"] if in_category(p, cid)])}


@api1("ProductByTag")
def by_tag(body):
    tid = number(text(body, "productTagId"), -1)
    return {"Products": listing(body, [p for p in CATALOG["products"] if tid in p["TagIds"]])}


@api1("Manufacturer")
def manufacturers(body):
    return [{"Id": m["Id"], "Name": m["Name"]} for m in CATALOG["manufacturers"]]


@api1("ManufacturerProduct")
def by_manufacturer(body):
    mid = number(text(body, "manufacturerId"), -1)
    return {"Products": listing(body, [p for p in CATALOG["products"] if p["ManufacturerId"] == mid])}


def filtered(body):
    """The products a filter works on: the category's, or all of them when the request names none."""
    cid = number(text(body, "categoryId"), 0)
    return [p for p in CATALOG["products"] if not cid or in_category(p, cid)]


@api1("LoadFilter2")
def load_filter(body):
    used = {o for p in filtered(body) for o in p["Specs"]}
    specs = []
    for s in CATALOG["specifications"]:
        options = [{"SpecificationAttributeOptionId": o["Id"], "SpecificationAttributeOptionName": o["Name"]}
                   for o in s["Options"] if o["Id"] in used]
        if options:
            specs.append({"SpecificationAttributeId": s["Id"], "SpecificationAttributeName": s["Name"],
                          "SpecificationAttributeOptions": options})
    return {"SpecificationFilter": specs}


@api1("ApplyFilter")
def apply_filter(body):
    """specIds holds pairs of specification attribute id and option id; a product must have every option."""
    ids = [number(i, -1) for i in body.get("specIds") or [] if not isinstance(i, (dict, list))]
    options = {s["Id"]: {o["Id"] for o in s["Options"]} for s in CATALOG["specifications"]}
    pairs = list(zip(ids[0::2], ids[1::2]))
    return {"Products": listing(body, [p for p in filtered(body)
                                       if all(o in options.get(a, ()) and o in p["Specs"] for a, o in pairs)])}


@api1("ProductDetail")
def detail(body):
    p = product(body)
    if p is None:
        return None
    cur = currency(body, customer(body))
    pictures = [image(p["Picture"] + ("" if n == 1 else "-%d" % n)) for n in range(1, p.get("Pictures", 1) + 1)]
    return {
        "Id": p["Id"], "Name": p["Name"], "SeName": se_name(p["Name"]),
        "ShortDescription": p.get("ShortDescription"), "FullDescription": p.get("FullDescription"),
        "DefaultPictureModel": {"ImageUrl": pictures[0], "FullSizeImageUrl": pictures[0]},
        "PictureModels": [{"ImageUrl": u, "FullSizeImageUrl": u} for u in pictures],
        "ProductAttributes": [
            {"Id": a["Id"], "ProductAttributeId": a["ProductAttributeId"], "ProductId": p["Id"], "Name": a["Name"],
             "TextPrompt": a["Name"], "IsRequired": a["IsRequired"],
             "Values": [{"Id": v["Id"], "Name": v["Name"], "PictureUrl": image(p["Picture"] + "-" + v["Name"].lower())}
                        for v in a["Values"]]} for a in p["ProductAttributes"]],
        "ProductManufacturers": [MANUFACTURERS[p["ManufacturerId"]]],
        "ProductPrice": {"Price": money(p["Price"], cur),
                         "OldPrice": money(p["OldPrice"], cur) if p.get("OldPrice") else None,
                         "CurrencyCode": cur["CurrencyCode"]},
        "ProductReviewOverview": {"ProductId": p["Id"], "RatingSum": rating(p),
                                  "TotalReviews": len(STATE["reviews"][p["Id"]])},
        "ProductTags": [{"Id": t, "Name": TAGS[t]["Name"],
                         "ProductCount": sum(t in q["TagIds"] for q in CATALOG["products"])} for t in p["TagIds"]],
        "StockAvailability": "%d in stock" % p["Stock"] if p["Stock"] > 0 else "Out of stock",
        "VendorModel": {"Id": 0, "Name": ""},
    }


@api1("ProductReviews")
def reviews(body):
    p = product(body)
    items = reversed(STATE["reviews"][p["Id"]]) if p else []
    return {"ProductId": p["Id"] if p else 0, "Items": [
        {"Id": r["Id"], "CustomerName": r["CustomerName"], "Title": r["Title"], "ReviewText": r["ReviewText"],
         "Rating": r["Rating"], "Helpfulness": {"ProductReviewId": r["Id"], "HelpfulYesTotal": 0, "HelpfulNoTotal": 0},
         "WrittenOnStr": date.fromisoformat(r["WrittenOn"]).strftime("%m/%d/%Y")} for r in items]}


@api1("AddProductReview")
def add_review(body):
    p, cust = product(body), customer(body)
    review = body.get("review") if isinstance(body.get("review"), dict) else {}
    title, said = text(review, "Title"), text(review, "ReviewText")
    if p is None:
        message = "No product found with the specified id"
    elif cust is None:
        message = "Only registered customers can write reviews"
    elif not title or not said:
        message = "Review title and text are required"
    else:
        STATE["reviews"][p["Id"]].append({
            "Id": p["Id"] * 100 + len(STATE["reviews"][p["Id"]]), "CustomerName": (cust["firstName"] + " " + cust["lastName"]).strip(),
            "Title": title, "ReviewText": said, "Rating": min(max(number(text(review, "Rating"), 5), 1), 5),
            "WrittenOn": date.today().isoformat()})
        return {"Message": "Product review is successfully added.", "SuccessfullyAdded": True}
    return {"Message": message, "SuccessfullyAdded": False}


@api1("ContactUsSend")
def contact_us(body):
    form = body.get("contactModel") if isinstance(body.get("contactModel"), dict) else {}
    email, enquiry, name = text(form, "Email"), text(form, "Enquiry"), text(form, "FullName")
    if not name or not enquiry or not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
        return {"Result": "Please give your name, a valid e-mail and your enquiry", "SuccessfullySent": False}
    STATE["enquiries"].append({"FullName": name, "Email": email, "Enquiry": enquiry, "Date": date.today().isoformat()})
    return {"Result": "Your enquiry has been successfully sent to the store owner.", "SuccessfullySent": True}


@api1("NivoSlider")
def slider(body):
    return {"Picture%dUrl" % n: image(name) for n, name in enumerate(CATALOG["slider"], 1)}


@api2("NivoAdvertisment")
def offers(args):
    return {"NivoAdvertismentResult": [dict(o, Picture=image(o["Picture"])) for o in CATALOG["offers"]]}


@api2("AppValidation")
def app_validation(args):
    """The shop's version and registration check: this replacement registers no app, so it always refuses."""
    return {"AppValidationResult": "Invalid App"}
