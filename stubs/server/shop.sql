-- Stand-in for the shop's server database: every table and column that UpdateNetwork's SQL uses.
create table if not exists options (KeyName varchar(100) primary key, Name varchar(200) default '');
create table if not exists images (GUID varchar(36) primary key, Data longblob);
create table if not exists gallery (GUID varchar(36) primary key, Number int default 0, Name varchar(200) default '',
  LatinName varchar(200) default '', MaterialGUID varchar(36), Ord int default 0, IsView tinyint(1) default 1,
  IsImage tinyint(1) default 0);
create table if not exists groups (GUID varchar(36) primary key, Number int default 0, Name varchar(200) default '',
  LatinName varchar(200) default '', ParentGUID varchar(36), Ord int default 0, MaterialsCells int default 0,
  IsView tinyint(1) default 1, IsImage tinyint(1) default 0);
create table if not exists mats (GUID varchar(36) primary key, Number int default 0, Name varchar(200) default '',
  LatinName varchar(200) default '', DefUnit int default 0,
  Price double default 0, Price2 double default 0, Price3 double default 0, Price4 double default 0, Price5 double default 0,
  Offer double default 0, Offer2 double default 0, Offer3 double default 0, Offer4 double default 0, Offer5 double default 0,
  Wholesale double default 0, Wholesale2 double default 0, Wholesale3 double default 0, Wholesale4 double default 0,
  Wholesale5 double default 0, Barcode varchar(100) default '', Barcode2 varchar(100) default '',
  Barcode3 varchar(100) default '', Barcode4 varchar(100) default '', Barcode5 varchar(100) default '',
  Unity varchar(50) default '', Unit2 varchar(50) default '', Unit3 varchar(50) default '', Unit4 varchar(50) default '',
  Unit5 varchar(50) default '', Unit2Fact double default 0, Unit3Fact double default 0, Unit4Fact double default 0,
  Unit5Fact double default 0, Size varchar(50) default '', GroupGUID varchar(36), Notes varchar(500) default '',
  Ord int default 0, IsView tinyint(1) default 1, IsImage tinyint(1) default 0);
create table if not exists description (ID int auto_increment primary key, MatGUID varchar(36));
create table if not exists customers (GUID varchar(36) primary key, Name varchar(200) default '',
  LatinName varchar(200) default '', Address varchar(500) default '', Address2 varchar(500) default '',
  Phone varchar(50) default '', Mobile varchar(50) default '', Email varchar(200) default '',
  Password varchar(200) default '', Fingerprint varchar(200), DefPrice int default 0,
  IsActive tinyint(1) default 1);
create table if not exists register (Number int, FirstName varchar(200), LastName varchar(200), Password varchar(200),
  Address varchar(500), Address2 varchar(500), Latitude varchar(50), Longitude varchar(50), Fingerprint varchar(200),
  Email varchar(200), Phone varchar(50), Mobile varchar(50), IndexUpdate int);
create table if not exists orders (ID int auto_increment primary key, CustGUID varchar(36), Date datetime,
  Notes varchar(500), BillGUID varchar(36), PayType int, AddressID int, IsEnable tinyint(1));
create table if not exists orderitems (OrderID int, MatGUID varchar(36), Qty double, Price double, Unity int,
  Notes varchar(500));
create table if not exists statebill (BillGUID varchar(36) primary key, State int default 0, Notes varchar(500) default '');
create table if not exists payments (CustGUID varchar(36), BillGUID varchar(36), Reference varchar(200), Date datetime,
  Money double);
create table if not exists branches (GUID varchar(36) primary key, Number int default 0, Name varchar(200) default '',
  LatinName varchar(200) default '', Address varchar(500) default '', Email varchar(200) default '',
  Phone varchar(50) default '', Mobile varchar(50) default '', Notes varchar(500) default '',
  Latitude double default 0, Longitude double default 0, Ord int default 0, IsActive tinyint(1) default 1,
  IsImage tinyint(1) default 0);
