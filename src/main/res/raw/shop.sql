create table if not exists Gallery (GUID text, Number integer, Name text, LatinName text, MaterialGUID text,
  Ord integer, IsView integer, IsImage integer);
create table if not exists Groups (GUID text, Number integer, Name text, LatinName text, MaterialsCells integer,
  ParentGUID text, Ord integer, IsView integer, IsImage integer);
create table if not exists Images (GUID text primary key, Data blob);
create table if not exists Materials (GUID text, Number integer, Name text, LatinName text, DefUnit integer,
  Consumer real, Consumer2 real, Consumer3 real, Consumer4 real, Consumer5 real,
  Offer real, Offer2 real, Offer3 real, Offer4 real, Offer5 real,
  Wholesale real, Wholesale2 real, Wholesale3 real, Wholesale4 real, Wholesale5 real,
  Barcode text, Barcode2 text, Barcode3 text, Barcode4 text, Barcode5 text,
  Unity text, Unit2 text, Unit3 text, Unit4 text, Unit5 text,
  Unit2Fact real, Unit3Fact real, Unit4Fact real, Unit5Fact real,
  Size text, GroupGUID text, Notes text, Ord integer, IsView integer, IsDesc integer, IsImage integer);
create table if not exists ShopItems (Number integer, GUID text, MaterialGUID text, Qty real, Unity integer,
  Notes text, BillGUID text);
create table if not exists HistoryItems (Number integer, GUID text, MaterialGUID text, Qty real, Unity integer,
  Notes text, BillGUID text);
create table if not exists Branches (GUID text, Number integer, Name text, LatinName text, Address text, Email text,
  Phone text, Mobile text, Notes text, Latitude real, Longitude real, Ord integer, IsActive integer, IsImage integer);
