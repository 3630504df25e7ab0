#!/usr/bin/env python3
"""Builds the asset databases from the schema files beside it.

usage: build_databases.py SCHEMA_DIR ASSETS_DIR OUT_DIR
Copies ASSETS_DIR into OUT_DIR, then makes OUT_DIR/<name>.db from each SCHEMA_DIR/<name>.sql."""
import os, shutil, sqlite3, sys

schema_dir, assets_dir, out_dir = sys.argv[1:4]
if os.path.isdir(out_dir):
    shutil.rmtree(out_dir)
shutil.copytree(assets_dir, out_dir)
for name in sorted(os.listdir(schema_dir)):
    if not name.endswith(".sql"):
        continue
    target = os.path.join(out_dir, name[:-4] + ".db")
    with open(os.path.join(schema_dir, name), encoding="utf-8") as f:
        sql = f.read()
    db = sqlite3.connect(target)
    db.executescript(sql)
    db.commit()
    db.close()
