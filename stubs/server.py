# Stand-in for the product's REST back end, for local runs and tests.
"""Serves the API of ApiService from data.json, keeping orders in memory.

Usage: python3 stubs/server.py
Host and port come from base_url in src/main/res/values/settings.xml.
"""
import copy
import json
import os
import re
import struct
import threading
import xml.etree.ElementTree as ET
import zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SETTINGS = os.path.join(HERE, "..", "src", "main", "res", "values", "settings.xml")
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
ITEM_FIELDS = ("product_id", "quantity", "selling_price", "cost_price", "color", "color_id", "size", "size_id")

orders = []
orders_lock = threading.Lock()


def read_base_url():
    for item in ET.parse(SETTINGS).getroot().iter("string"):
        if item.get("name") == "base_url":
            return urlsplit(item.text.strip())
    raise SystemExit("no string named base_url in " + SETTINGS)


def png(name, size=64):
    """A size x size PNG of one colour derived from the name."""
    rgb = struct.pack(">I", zlib.crc32(name.encode()) & 0xFFFFFF)[1:]
    raw = (b"\x00" + rgb * size) * size

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def find_product(app, product_id):
    for category in app["product_categories"]:
        for product in category["products"]:
            if product["id"] == product_id:
                return product
    return None


def find_link(app, link_id):
    for link in app["payment_links"]:
        if str(link["id"]) == link_id:
            return link
    return None


def new_order(user, screen_type, body, items, count, total, link_id):
    """Stores an order for the user's app and returns it."""
    created_at = datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S+0000")
    comment = body.get("appuser_comment") or ""
    with orders_lock:
        order_id = len(orders) + 1
        order = {
            "id": order_id, "display_id": "ord-%d" % order_id, "created_at": created_at,
            "payment_status": False, "status": "pending", "total_amount": round(total, 2),
            "comments": json.dumps([{"text": comment, "date": created_at}]) if comment else "",
            "number_of_products": count,
            "order_type": body.get("order_type"), "payment_link_id": link_id,
            "billing_address": body.get("billing_address"), "product_order_items": items,
            "mobile_number": user["mobile_number"], "app_id": user["app_id"], "screen_type": screen_type,
        }
        orders.append(order)
    return order


class Handler(BaseHTTPRequestHandler):
    base = ""

    def log_message(self, format, *args):
        pass

    def send_json(self, code, payload):
        body = json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def user(self):
        """The session of the caller, None for a guest, or "unknown" for a token not in data.json."""
        match = re.search(r"\btoken=([^,\s]*)", self.headers.get("Authorization") or "")
        token = match.group(1) if match else ""
        if token in ("", "null"):
            return None
        return DATA["sessions"].get(token, "unknown")

    def read_body(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return {}
        return body if isinstance(body, dict) else {}

    def do_GET(self):
        url = urlsplit(self.path)
        image = re.fullmatch(r"/images/([\w-]+)\.png", url.path)
        if image:
            body = png(image.group(1))
            self.send_response(200)
            self.send_header("Content-Type", "image/png")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)
            return
        self.api("GET", url.path, parse_qs(url.query))

    def do_POST(self):
        self.api("POST", urlsplit(self.path).path, {})

    def api(self, method, path, query):
        if not path.startswith("/api/"):
            return self.send_json(404, {"error": "not found"})
        user = self.user()
        if user == "unknown":
            return self.send_json(401, {"error": "unauthorized"})
        routes = [
            ("GET", r"/api/apps/(\w+)/payment_links", self.payment_links),
            ("GET", r"/api/apps/(\w+)/product_categories", self.categories),
            ("POST", r"/api/orders", self.create_order),
            ("POST", r"/api/payment_links/(\d+)/orders", self.create_link_order),
            ("GET", r"/api/apps/(\w+)/orders/(\d+)", self.order_detail),
            ("GET", r"/api/apps/(\w+)/payment_links/(\d+)/orders/(\d+)", self.link_order_detail),
            ("GET", r"/api/apps/(\w+)/orders", self.order_list),
        ]
        for route_method, pattern, handler in routes:
            match = re.fullmatch(pattern, path)
            if match and route_method == method:
                return handler(user, query, *match.groups())
        self.send_json(404, {"error": "not found"})

    def app_or_404(self, app_id):
        app = DATA["apps"].get(app_id)
        if app is None:
            self.send_json(404, {"error": "unknown app"})
        return app

    def payment_links(self, user, query, app_id):
        app = self.app_or_404(app_id)
        if app is not None:
            self.send_json(200, {"payment_links": app["payment_links"] if user else []})

    def categories(self, user, query, app_id):
        app = self.app_or_404(app_id)
        if app is None:
            return
        categories = copy.deepcopy(app["product_categories"])
        for category in categories:
            for product in category["products"]:
                for document in product.get("document_list", []):
                    document["url"] = self.base + document["url"]
        self.send_json(200, {"product_categories": categories})

    def create_order(self, user, query):
        if user is None:
            return self.send_json(401, {"error": "sign in to order"})
        body = self.read_body().get("product_order")
        app = DATA["apps"][user["app_id"]]
        items = []
        for item in body.get("product_order_items") or []:
            product = find_product(app, item.get("product_id"))
            items.append(dict({key: item.get(key) for key in ITEM_FIELDS}, product_name=product["name"]))
        total = sum((item.get("selling_price") or 0) * item["quantity"] for item in items)
        order = new_order(user, "products", body, items, sum(item["quantity"] for item in items), total, None)
        self.send_json(201, {"order_status": {key: order[key] for key in ("id", "display_id", "status")}})

    def create_link_order(self, user, query, link_id):
        if user is None:
            return self.send_json(401, {"error": "sign in to order"})
        link = find_link(DATA["apps"][user["app_id"]], link_id)
        if link is None:
            return self.send_json(404, {"error": "unknown payment link"})
        body = self.read_body().get("payment_link_order")
        price = body.get("selling_price")
        total = price if price is not None else link["price"] or 0
        order = new_order(user, "payment_link", body, [], 1, total, link["id"])
        self.send_json(201, {"order_status": {key: order[key] for key in ("id", "display_id", "status")}})

    def user_orders(self, user, app_id):
        """The caller's orders in the app, newest first, or None after answering 401/404."""
        if user is None:
            return self.send_json(401, {"error": "sign in to see orders"})
        if self.app_or_404(app_id) is None:
            return None
        with orders_lock:
            mine = [o for o in orders if o["app_id"] == app_id and o["mobile_number"] == user["mobile_number"]]
        return sorted(mine, key=lambda o: o["id"], reverse=True)

    def order_detail(self, user, query, app_id, order_id, link_id=None):
        mine = self.user_orders(user, app_id)
        if mine is None:
            return
        for order in mine:
            if order["id"] == int(order_id) and (link_id is None or order["payment_link_id"] == link_id):
                return self.send_json(200, {"order": order})
        self.send_json(404, {"error": "unknown order"})

    def link_order_detail(self, user, query, app_id, link_id, order_id):
        self.order_detail(user, query, app_id, order_id, int(link_id))

    def order_list(self, user, query, app_id):
        mine = self.user_orders(user, app_id)
        if mine is None:
            return
        screen_type = query.get("screen_type", ["products"])[0]
        order_type = query.get("order_type", [None])[0]
        link_id = query.get("payment_link_id", ["0"])[0]
        result = [o for o in mine if o["screen_type"] == screen_type and order_type in (None, o["order_type"])]
        if screen_type == "payment_link":
            result = [o for o in result if str(o["payment_link_id"]) == link_id]
        self.send_json(200, {"orders": result})


def main():
    base_url = read_base_url()
    host = base_url.hostname or "127.0.0.1"
    port = base_url.port or 80
    server = ThreadingHTTPServer((host, port), Handler)
    Handler.base = "http://%s:%d" % (host, server.server_address[1])
    print("stub listening on " + Handler.base, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
