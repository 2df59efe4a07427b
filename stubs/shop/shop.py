#!/usr/bin/env python3
"""Replacement of the shop's server, for running and testing the app here (the real server cannot be had).

It answers the app's two APIs from one in-memory state, loaded from the plain data files in data/:
- API 1: HTTPS on port 443, POST .../WebService.svc/<Operation> with a JSON body; the answer is
  {"<Operation>Result": ...}. Routed on the last path segment.
- API 2: plain HTTP on port 80, GET .../smartphoneAPI.svc/<Operation>/<args...>, and the shop's payment
  helper pages under /CCA/.
Both ports also serve /img/<name>.png, a plain placeholder picture for every image URL.

The operations live in the modules beside this file (catalog, account, addresses, cart, orders); each
registers its handlers with @api1 / @api2 and keeps its part of STATE, keyed by customer id:
  customers[cid]  account.py    {id, email, username, password, firstName, lastName, phone, city, ...}
  addresses[cid]  addresses.py  [{Id, FirstName, LastName, Email, CountryId, StateProvinceId, City, Address1,
                                  Address2, ZipPostalCode, PhoneNumber}], in the order they were added
  carts[cid], wishlists[cid]    cart.py  [{Id, ProductId, Quantity, Attributes}]
  checkout[cid]   cart.py       the customer's choices on the way to an order
  orders[cid]     cart.py places them, orders.py reads them  [{Id, Date, Status, Items, Total, ...}]
  giftcards       cart.py       the gift cards' balances left
  reviews[pid], enquiries       catalog.py (orders.py's ProductRating adds a review too)
  vendorRatings, suggestions    orders.py
Products are catalog.PRODUCTS (prices in rupees). Every answer is HTTP 200 with no caching headers: the app's error listeners
resend at once and forever, so a failure is said inside the JSON object.

Usage: python3 stubs/shop/shop.py [--bind 127.0.0.1] [--https-port 443] [--http-port 80]
The app reaches it through the hosts file stubs/shop/hosts (-Djdk.net.hosts.file) and trusts its
certificate through stubs/shop/truststore.p12 (-Djavax.net.ssl.trustStore) and res/raw/certification.
"""
import argparse
import importlib
import json
import os
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API1 = {}
API2 = {}
PAGES = {}
LOCK = threading.RLock()
IMAGE_BASE = "https://www.shop.example/img/"


def registrar(table):
    """A decorator factory that files each handler in table under the name it is given."""
    def named(name):
        def register(handler):
            table[name] = handler
            return handler
        return register
    return named


api1 = registrar(API1)
api2 = registrar(API2)
# A page handler serves GET or POST under a path prefix; it returns (content type, bytes).
page = registrar(PAGES)


def load(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


SHOP = load("shop.json")
STATE = {"next": {}, "customers": {}}


def next_id(kind):
    with LOCK:
        STATE["next"][kind] = STATE["next"].get(kind, 0) + 1
        return STATE["next"][kind]


def text(body, key, default=""):
    """A body value as text: the app sends ids and numbers as strings or numbers, and null for a missing one."""
    value = body.get(key, default)
    return default if value is None else str(value).strip()


def number(value, default=0):
    try:
        return int(float(str(value).strip()))
    except (TypeError, ValueError):
        return default


def customer(body, key="customerId"):
    """The customer a request names, or None for a guest or an unknown id."""
    return STATE["customers"].get(number(text(body, key), -1))


def currency(body=None, cust=None):
    """The currency of an answer: the request's own choice, else the customer's, else the first (INR)."""
    wanted = None
    for key in ("currencyId", "CurrencyId", "currency"):
        if body and text(body, key) and text(body, key) != "0":
            wanted = number(text(body, key), None)
            break
    if wanted is None and cust is not None:
        wanted = cust.get("currencyId")
    for cur in SHOP["currencies"]:
        if cur["Id"] == wanted:
            return cur
    return SHOP["currencies"][0]


def money(amount, cur, sign=""):
    """An amount in rupees as the app wants it: one currency symbol, then a number with a decimal point."""
    return "%s%s%s" % (sign, cur["Symbol"], format(amount * cur["Rate"], ",.2f"))


def image(name):
    return IMAGE_BASE + name + ".png"


def placeholder_png(name):
    """A plain 64x64 picture in one colour made from its name, so that pictures tell apart."""
    h = zlib.crc32(name.encode())
    rgb = bytes((((h >> 16) & 0x7f) + 96, ((h >> 8) & 0x7f) + 96, (h & 0x7f) + 96))
    raw = b"".join(b"\0" + rgb * 64 for _ in range(64))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("SHOP_LOG"):
            sys.stderr.write("shop: " + fmt % args + "\n")

    def send(self, body, kind="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Cache-Control", "no-store")
        self.end_headers()
        self.wfile.write(body)

    def route(self, method):
        path = urlsplit(self.path).path
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        if path.startswith("/img/"):
            return self.send(placeholder_png(path), "image/png")
        for prefix, handler in PAGES.items():
            if path.startswith(prefix):
                kind, body = handler(method, path, raw)
                return self.send(body, kind)
        if "/smartphoneAPI.svc/" in path:
            parts = [unquote(p) for p in path.split("/smartphoneAPI.svc/", 1)[1].split("/")]
            handler = API2.get(parts[0])
            with LOCK:
                answer = handler(parts[1:]) if handler else {parts[0] + "Result": None}
            return self.send(answer)
        op = path.rstrip("/").rsplit("/", 1)[-1]
        try:
            body = json.loads(raw.decode("utf-8")) if raw else {}
        except ValueError:
            body = {}
        handler = API1.get(op)
        with LOCK:
            result = handler(body if isinstance(body, dict) else {}) if handler else None
        self.send({op + "Result": result})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")


class SecureServer(ThreadingHTTPServer):
    """HTTPS: each connection's handshake runs in its own thread, so a slow one holds up no other."""
    daemon_threads = True
    context = None

    def finish_request(self, request, client_address):
        try:
            request = self.context.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError):
            return
        super().finish_request(request, client_address)

    def handle_error(self, request, client_address):
        pass


def serve(server):
    threading.Thread(target=server.serve_forever, daemon=True).start()


def main():
    parser = argparse.ArgumentParser(description="The shop server's replacement")
    parser.add_argument("--bind", default="127.0.0.1")
    parser.add_argument("--https-port", type=int, default=443)
    parser.add_argument("--http-port", type=int, default=80)
    args = parser.parse_args()
    sys.path.insert(0, HERE)
    sys.modules.setdefault("shop", sys.modules[__name__])
    for module in ("catalog", "account", "addresses", "cart", "orders"):
        if os.path.exists(os.path.join(HERE, module + ".py")):
            importlib.import_module(module)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    https = SecureServer((args.bind, args.https_port), Handler)
    https.context = context
    http = ThreadingHTTPServer((args.bind, args.http_port), Handler)
    http.daemon_threads = True
    serve(https)
    serve(http)
    print("shop replacement: https://%s:%d and http://%s:%d" % (args.bind, args.https_port, args.bind,
                                                                 args.http_port), flush=True)
    threading.Event().wait()


if __name__ == "__main__":
    main()
